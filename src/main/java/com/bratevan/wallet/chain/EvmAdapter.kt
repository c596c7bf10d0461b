/*
 * Implements the shared EVM side of ChainAdapter: balances, fee quotes, broadcast and status
 * checks all go as JSON-RPC batches posted to network.proxyPath through ProxyClient. It relies on
 * coinType, network and nativeSymbol, which it does not define itself. A send runs
 * prepareTransfer, then sign, then broadcast. prepare fixes nonce, gas price and gas limit into
 * EvmParams, sign hands these to EvmSigner and returns the locally computed hash, and broadcast
 * weighs the node's reply against that hash. isKnown and txStatus then poll by the same txid.
 */
package com.bratevan.wallet.chain

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.net.ProxyClient
import java.math.BigInteger
import org.json.JSONArray
import org.json.JSONObject
import wallet.core.jni.AnyAddress
import wallet.core.jni.PrivateKey

/** Base for the EVM chains: JSON-RPC reads + legacy EIP-155 signing through the trust-wallet engine. */
abstract class EvmAdapter : ChainAdapter {
    override val nativeDecimals = 18
    override fun hasBadChecksum(address: String): Boolean {
        val a = address.trim()
        // Returns false for anything the engine does not accept as an address, so only a valid
        // address whose typed form differs from the engine's description is flagged.
        if (!AnyAddress.isValid(a, coinType)) return false
        return !AddressSafety.checksumOk(a, AnyAddress(a, coinType).description())
    }

    /**
     * Builds one JSON-RPC 2.0 request; callers read results back as res[id], so ids must differ
     * within a batch.
     */
    protected fun rpc(id: Int, method: String, params: JSONArray) =
        JSONObject().put("jsonrpc", "2.0").put("id", id).put("method", method).put("params", params)

    override fun fetchBalances(client: ProxyClient, address: String): Balances {
        // The prefix is dropped only for the ABI-encoded call data; eth_getBalance keeps the full
        // address.
        val word = address.removePrefix("0x")
        val batch = JSONArray()
            .put(rpc(1, "eth_getBalance", JSONArray().put(address).put("latest")))
            .put(rpc(2, "eth_call", JSONArray()
                .put(JSONObject().put("to", network.usdtContract)
                    .put("data", "0x70a08231${Codec.abiAddress(word)}")) // balanceOf(address)
                .put("latest")))
        // Both reads go in one batch; a missing result for either id raises err_incomplete rather
        // than reporting a zero balance.
        val res = Codec.parseRpcBatch(client.post(network.proxyPath, batch.toString()))
        return Balances(
            native = Codec.hexToUint(res[1] ?: throw ChainException(Txt.t(R.string.err_incomplete))),
            usdt = Codec.hexToUint(res[2] ?: throw ChainException(Txt.t(R.string.err_incomplete))),
        )
    }

    /**
     * Queries the pending nonce, gas price and gas estimate in one batch and turns them into a
     * PreparedTx. callTo is where the transaction goes (the token contract or the recipient),
     * while to stays the user's recipient.
     */
    private fun prepare(
        client: ProxyClient, from: String, kind: TxKind, to: String,
        amount: BigInteger, callTo: String, dataHex: String, value: BigInteger,
    ): PreparedTx {
        val call = JSONObject().put("from", from).put("to", callTo)
        if (dataHex.isNotEmpty()) call.put("data", "0x$dataHex")
        if (value.signum() > 0) call.put("value", "0x${value.toString(16)}") // omit for zero
        val batch = JSONArray()
            .put(rpc(1, "eth_getTransactionCount", JSONArray().put(from).put("pending")))
            .put(rpc(2, "eth_gasPrice", JSONArray()))
            .put(rpc(3, "eth_estimateGas", JSONArray().put(call)))
        // Any ChainException from the batch, such as a failed estimate, is replaced by a user
        // message; for USDT that message names nativeSymbol.
        val res = try {
            Codec.parseRpcBatch(client.post(network.proxyPath, batch.toString()))
        } catch (e: ChainException) {
            // USDT estimates get their own message
            val message = if (kind == TxKind.USDT) Txt.t(R.string.err_estimate_usdt, nativeSymbol) else Txt.t(R.string.err_estimate, e.message)
            throw ChainException(message)
        }
        // The pending tag makes the nonce count transactions still waiting in the mempool.
        val nonce = Codec.hexToUint(res[1]!!)
        // Example: a node price of 20 gwei becomes 22 gwei; integer division floors, so 19 wei
        // becomes 20 wei.
        val price = Codec.hexToUint(res[2]!!).multiply(BigInteger.valueOf(11)).divide(BigInteger.TEN) // +10%
        val est = Codec.hexToUint(res[3]!!)
        // Example: a token-call estimate of 50,000 gives a limit of 60,000; at 22 gwei,
        // feeExpected is 1,100,000 gwei and feeMax 1,320,000 gwei.
        val gasLimit = if (dataHex.isEmpty()) est else est.multiply(BigInteger.valueOf(12)).divide(BigInteger.TEN) // native: as estimated, contract call: +20%
        // feeExpected uses the raw estimate, while feeMax uses the padded limit. For a native
        // transfer the two are equal.
        return PreparedTx(
            chain = this, kind = kind, from = from, to = to, amount = amount,
            feeExpected = est.multiply(price), feeMax = gasLimit.multiply(price),
            evm = EvmParams(nonce, price, gasLimit, callTo, dataHex),
        )
    }

    override fun prepareTransfer(client: ProxyClient, from: String, to: String, kind: TxKind, amount: BigInteger): PreparedTx =
        when (kind) {
            // USDT sends zero native value to the token contract with recipient and amount in the
            // call data; NATIVE sends amount straight to the recipient with empty data, which also
            // picks the unpadded gas limit.
            TxKind.USDT -> prepare(client, from, kind, to, amount, network.usdtContract, TxCodec.transferData(to.removePrefix("0x"), amount), BigInteger.ZERO)
            TxKind.NATIVE -> prepare(client, from, kind, to, amount, to, "", amount)
        }

    override fun sign(client: ProxyClient, tx: PreparedTx, key: PrivateKey): SignedTx {
        // requireNotNull throws IllegalArgumentException when tx carries no EvmParams.
        val p = requireNotNull(tx.evm)
        // Native value comes from tx.amount only for NATIVE; for USDT the amount already sits in
        // the call data.
        val raw = EvmSigner.sign(coinType, network.chainId, p, if (tx.kind == TxKind.NATIVE) tx.amount else BigInteger.ZERO, key)
        return SignedTx(raw, EvmSigner.txHash(raw))
    }

    override fun broadcast(client: ProxyClient, signed: SignedTx): String {
        val batch = JSONArray().put(rpc(1, "eth_sendRawTransaction", JSONArray().put(signed.raw)))
        val res = try {
            Codec.parseRpcBatch(client.post(network.proxyPath, batch.toString()))
        } catch (e: NetworkUncertainException) {
            throw e
        } catch (e: ChainException) {
            if (TxCodec.evmAlreadyKnown(e.message)) return signed.txid // hash is deterministic: accept ours
            throw e
        }
        // A reply with no result is raised as NetworkUncertainException rather than a plain
        // ChainException.
        val txid = res[1] ?: throw NetworkUncertainException(Txt.t(R.string.err_incomplete))
        return if (txid.equals(signed.txid, true)) txid else signed.txid // trust our own deterministic hash, not the server's word
    }

    override fun isKnown(client: ProxyClient, txid: String): Boolean {
        val batch = JSONArray().put(rpc(1, "eth_getTransactionByHash", JSONArray().put(txid)))
        // Reads the first entry of the raw reply instead of using parseRpcBatch, so an error body
        // can be told apart from a null result.
        val item = JSONArray(client.post(network.proxyPath, batch.toString())).getJSONObject(0)
        if (item.has("error")) throw ChainException(Txt.t(R.string.err_tx_query)) // an error body is not "no such tx"
        // A null result is passed as Kotlin null; any other result is passed to evmTxKnown as JSON
        // text.
        return TxCodec.evmTxKnown(if (item.isNull("result")) null else item.get("result").toString())
    }

    override fun txStatus(client: ProxyClient, txid: String): TxStatus {
        val batch = JSONArray().put(rpc(1, "eth_getTransactionReceipt", JSONArray().put(txid)))
        val item = JSONArray(client.post(network.proxyPath, batch.toString())).getJSONObject(0)
        if (item.has("error")) throw ChainException(Txt.t(R.string.err_tx_query))
        // A null result, meaning no receipt yet, is passed as the string "null" for
        // parseEvmReceipt to decode.
        return TxCodec.parseEvmReceipt(if (item.isNull("result")) "null" else item.getJSONObject("result").toString())
    }
}
