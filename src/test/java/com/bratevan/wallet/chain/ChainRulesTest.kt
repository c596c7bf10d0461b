/*
 * Offline unit tests of the chain rules: address checks and look-alike detection, payment QR
 * routing, fee quote parsing with account-abstraction verification, receipt and RPC batch parsing,
 * and history parsing with merging of local records. Each test builds its JSON inline and checks
 * parser or rule results directly, with no network access. Txt is initialised before each test
 * from the Robolectric application.
 */
package com.bratevan.wallet.chain

import android.app.Application
import com.bratevan.wallet.i18n.Txt
import java.math.BigInteger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChainRulesTest {
    private val evm = "0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed"
    private val tron = "TQe3Wh71e5Yb2yDweMU9EhBaLZEhDQVEA7"
    private val bscUsdt = BscAdapter.testnet.usdtContract

    @Before fun init() = Txt.init(RuntimeEnvironment.getApplication())

    @Test fun addressRules() {
        // Same "0x5aa" prefix and "eaed" suffix with a different middle counts as a look-alike.
        assertTrue(AddressSafety.lookAlike(evm, "0x5aa" + "0".repeat(33) + "eaed"))
        // The same address in lower case is asserted not to be a look-alike.
        assertFalse(AddressSafety.lookAlike(evm, evm.lowercase()))
        assertTrue(BscAdapter.isValidAddress(evm) && BscAdapter.isValidAddress(evm.lowercase()))
        // An all-lowercase address is accepted, but mixed case with one changed letter fails the
        // checksum.
        assertFalse(BscAdapter.isValidAddress(evm.replace("5aA", "5AA")))   // broken checksum
        assertEquals(listOf(TronAdapter), Chains.networksForAddress(tron))
        // Changing the last character breaks the address checksum, so decoding throws
        // ChainException.
        assertThrows(ChainException::class.java) { Codec.tronToHex20(tron.dropLast(1) + "8") }
        // Chain id 0x61 is 97 in decimal; the token contract, recipient and chain id are expected
        // in QrTarget.
        val q = AddressSafety.parseQr("ethereum:pay-$bscUsdt@0x61/transfer?address=$evm&uint256=1")
        assertEquals(AddressSafety.QrTarget(evm, 97, bscUsdt), q)
    }

    @Test fun paymentQrRouting() {
        // The third argument is true for every chain whose id is not "tron".
        val nets = Chains.all.map { PaymentQr.Network(it.id, it.network.chainId, it.id != "tron", it.network.usdtContract) }
        fun route(s: String) = PaymentQr.route(s, nets) { id, a -> Chains.all.first { it.id == id }.isValidAddress(a) }
        // The contract in the URI is the bsc USDT contract on chain 97, so the route has a single
        // USDT choice on bsc.
        assertEquals(PaymentQr.Result.Payment(evm, listOf(PaymentQr.Choice("bsc", TxKind.USDT))),
            route("ethereum:$bscUsdt@97/transfer?address=$evm&uint256=5"))
        // The URI names a contract that is not the network's USDT contract, so the result is
        // WrongToken.
        assertEquals(PaymentQr.Result.WrongToken, route("ethereum:$evm@97/transfer?address=$evm"))
        // The asserted result for a bnb URI on chain id 1 is WrongNetwork.
        assertEquals(PaymentQr.Result.WrongNetwork, route("bnb:$evm@1"))
        // A bare tron address with no token gives both choices, USDT first, then NATIVE.
        assertEquals(PaymentQr.Result.Payment(tron, listOf(PaymentQr.Choice("tron", TxKind.USDT), PaymentQr.Choice("tron", TxKind.NATIVE))),
            route("tron:$tron"))
    }

    private val spec = BscAdapter.testnet.sponsor!!
    /**
     * Fees of 300 and 200 add up to the default total of "500"; passing "501" breaks that sum and
     * makes parse throw SponsorException.
     */
    private fun quote(total: String = "500") = JSONObject().put("network", spec.name).put("from", evm).put("to", tron)
        .put("amount", "1000").put("networkFee", "300").put("serviceFee", "200").put("total", total)
        .put("feeRecipient", spec.feeRecipient).put("expiresAt", 1L)

    @Test fun feeQuoteAndAaVerify() {
        assertThrows(SponsorException::class.java) { FeeQuote.parse(JSONObject().put("ok", true).put("quote", quote("501")).toString()) }
        val to = "0xfB6916095ca1df60bB79Ce92cE3Ea74c37c5d359"
        val q = FeeQuote.parse(JSONObject().put("ok", true).put("quote", quote().put("to", to)).toString())
        // The batch holds two USDT transfers: the amount to the recipient and the quote total to
        // the fee recipient.
        val calls = AaCodec.executeBatchData(bscUsdt, listOf(AaCodec.transferData(to, q.amount), AaCodec.transferData(spec.feeRecipient, q.total)))
        val uo = JSONObject().put("sender", evm).put("nonce", "0x0").put("callData", "0x$calls").put("callGasLimit", "0x1")
            .put("verificationGasLimit", "0x1").put("preVerificationGas", "0x1").put("maxFeePerGas", "0x1")
            .put("maxPriorityFeePerGas", "0x1").put("paymaster", to).put("paymasterVerificationGasLimit", "0x1")
            .put("paymasterPostOpGasLimit", "0x1").put("paymasterData", "0x")
        // The prepared reply pairs a sponsored user operation, whose raw signature request is its
        // hash on chain 97, with an authorization to the first delegate at nonce 0x5.
        fun prepared(op: JSONObject) = JSONObject().put("type", "array").put("data", JSONArray()
            .put(JSONObject().put("type", "user-operation-v070").put("chainId", "0x61").put("data", op)
                .put("feePayment", JSONObject().put("sponsored", true))
                .put("signatureRequest", JSONObject().put("data", JSONObject().put("raw", AaCodec.hexOf(AaCodec.userOpHashV07(op, 97))))))
            .put(JSONObject().put("type", "authorization").put("chainId", "0x61")
                .put("data", JSONObject().put("address", AaCodec.DELEGATES.first()).put("nonce", "0x5"))))
        // The expected nonce 5 matches the authorization's 0x5; with 6 verification throws.
        val v = AaVerify.verify(prepared(uo), q, spec, evm, 97, bscUsdt, BigInteger.valueOf(5))
        assertNotNull(v.authHash)
        assertThrows(SponsorException::class.java) { AaVerify.verify(prepared(uo), q, spec, evm, 97, bscUsdt, BigInteger.valueOf(6)) }
        // The total of 500 is 0x1f4, padded to 64 hex digits; replacing it with all f's changes
        // the fee transfer, so verify throws even with a null nonce.
        val other = JSONObject(uo.toString()).put("callData", "0x" + calls.replace(q.total.toString(16).padStart(64, '0'), "f".repeat(64)))
        assertThrows(SponsorException::class.java) { AaVerify.verify(prepared(other), q, spec, evm, 97, bscUsdt, null) }
    }

    @Test fun statusParsing() {
        // A null receipt means the transaction is still pending.
        assertEquals(TxStatus.Pending, TxCodec.parseEvmReceipt("null"))
        // Status 0x0 is a failure; the fee is gasUsed 0x5208 = 21000 times price 0x2, which is
        // 42000.
        val failed = TxCodec.parseEvmReceipt("""{"status":"0x0","gasUsed":"0x5208","effectiveGasPrice":"0x2"}""")
        assertEquals(BigInteger.valueOf(42000), (failed as TxStatus.Failed).feeRaw)
        assertEquals(TxStatus.Pending, TxCodec.parseTronTxInfo("{}"))
        // The Tron fee 10 and the receipt result string are carried into Failed.
        assertEquals(TxStatus.Failed(BigInteger.TEN, "OUT_OF_ENERGY"),
            TxCodec.parseTronTxInfo("""{"id":"ab","fee":10,"receipt":{"result":"OUT_OF_ENERGY"}}"""))
        // Replies are keyed by id, and a null result stays as a null entry.
        assertEquals(mapOf(1 to "0x1", 2 to null), Codec.parseRpcBatch("""[{"id":1,"result":"0x1"},{"id":2,"result":null}]"""))
        // Any entry with an error makes the whole batch throw.
        assertThrows(ChainException::class.java) { Codec.parseRpcBatch("""[{"id":1,"error":{"message":"nonce too low"}}]""") }
    }

    @Test fun historyParsing() {
        val usdt = TronAdapter.testnet.usdtContract
        val trc20 = HistoryCodec.parseTronTrc20("""{"data":[
            {"transaction_id":"a1","block_timestamp":2000,"from":"$usdt","to":"$tron","value":"7","type":"Transfer"},
            {"transaction_id":"a2","block_timestamp":1000,"from":"$tron","to":"$usdt","value":"0","type":"Approval"}]}""", tron)
        // The Approval entry is dropped; the Transfer to the own address is incoming with value 7.
        assertEquals(listOf(TxRecord("a1", 2000, true, TxKind.USDT, BigInteger.valueOf(7), usdt, RecordStatus.SUCCESS)), trc20)
        // "41" followed by the 20-byte hex is the hex form of a Tron address used in raw_data.
        val me41 = "41" + Codec.tronToHex20(tron)
        val trx = HistoryCodec.parseTronTrx("""{"data":[{"txID":"b1","blockNumber":9,"block_timestamp":3000,
            "ret":[{"contractRet":"SUCCESS"}],"raw_data":{"contract":[{"type":"TransferContract",
            "parameter":{"value":{"amount":5,"owner_address":"$me41","to_address":"41${Codec.tronToHex20(usdt)}"}}}]}},
            {"txID":"b2","raw_data":{"contract":[{"type":"TriggerSmartContract"}]}}]}""", tron)
        // The owner is the own address, so the record is outgoing; to_address is decoded back to
        // base58 and block 9 is kept; the TriggerSmartContract entry is skipped.
        assertEquals(listOf(TxRecord("b1", 3000, false, TxKind.NATIVE, BigInteger.valueOf(5), usdt, RecordStatus.SUCCESS, 9)), trx)
        val t = """{"category":"20","hash":"0xC1","blockNum":"0x10","blockTimeStamp":4,"from":"$bscUsdt","to":"${evm.lowercase()}","value":"0x9","contractAddress":"${bscUsdt.lowercase()}"}"""
        val nr = HistoryCodec.parseNodeRealTransfers(JSONObject("""{"transfers":[$t,$t,
            {"category":"external","hash":"0xc2","blockNum":"0x11","blockTimeStamp":5,"from":"$evm","to":"0xb","value":"0x1","receiptsStatus":0},
            {"category":"20","hash":"0xc3","blockNum":"0x1","from":"0xb","to":"$evm","value":"0x1","contractAddress":"0xdead"}]}"""), evm, bscUsdt)
        // The duplicate 0xC1 transfer is kept twice with its hash case unchanged, and the transfer
        // of another contract (0xdead) is dropped.
        assertEquals(listOf("0xC1" to true, "0xC1" to true, "0xc2" to false), nr.map { it.txid to it.incoming })
        // receiptsStatus 0 marks the external transfer as FAILED.
        assertEquals(RecordStatus.FAILED, nr[2].status)
        val logs = HistoryCodec.parseTransferLogs(JSONArray().put(JSONObject().put("transactionHash", "0xd1").put("blockNumber", "0x3")
            .put("data", "0x0a").put("topics", JSONArray().put("0xddf2").put("0x" + Codec.abiAddress(evm.substring(2))).put("0x" + Codec.abiAddress("ab".repeat(20))))), evm)
        // topics[1] is the own address, so the log is outgoing; the value is 0x0a = 10, the block
        // is 0x3 = 3, and the time is 0 because logs carry no timestamp.
        assertEquals(TxRecord("0xd1", 0, false, TxKind.USDT, BigInteger.TEN, "0x" + "ab".repeat(20), RecordStatus.SUCCESS, 3), logs.single())
        val local = listOf(TxRecord("0xc2", 1, false, TxKind.NATIVE, BigInteger.ONE, "0xb", RecordStatus.PENDING, localOnly = true, serviceFee = BigInteger.TWO),
            TxRecord("0xe1", 9000, false, TxKind.USDT, BigInteger.ONE, "0xb", RecordStatus.PENDING, localOnly = true))
        val merged = HistoryCodec.merge(nr, local)
        // The two 0xC1 records collapse into one, local 0xc2 is matched with the remote record,
        // and unmatched local 0xe1 stays; the order follows timestamps 9000, 5, 4.
        assertEquals(listOf("0xe1", "0xc2", "0xC1"), merged.map { it.txid })
        // The matched record takes the local service fee and is no longer local-only.
        assertEquals(BigInteger.TWO, merged[1].serviceFee)
        assertFalse(merged[1].localOnly)
    }
}
