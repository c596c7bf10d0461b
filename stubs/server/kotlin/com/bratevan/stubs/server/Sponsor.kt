// Stand-in for the wallet backend's fee services, written for this project: the TRON fee sponsor
// (/tron-sponsor), the TRON energy rental (/tron-rent) and the EVM fee quote with its ERC-4337 v0.7 + EIP-7702
// relay (/fee/quote, /aa/{network}), working on the shared Ledger.
package com.bratevan.stubs.server

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject
import org.web3j.crypto.ECDSASignature
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.rlp.RlpEncoder
import org.web3j.rlp.RlpList
import org.web3j.rlp.RlpString
import org.web3j.utils.Numeric

internal class Sponsor(private val ledger: Ledger, private val tron: TronApi, private val ttlMs: Long, private val blockMs: Long) {
    /** A refusal answered with HTTP [status] and `{"error": message}`. */
    class Refused(val status: Int, message: String) : Exception(message)

    private class Prepared(val quoteId: String, val from: String, val transfers: List<Transfer>)

    private val quotes = HashMap<String, JSONObject>()
    private val prepared = HashMap<String, Prepared>()
    private val calls = HashMap<String, Tx>()
    private val random = SecureRandom()

    private fun tronChain(name: String) = ledger.chains[name]?.takeIf { it.net.tron } ?: throw Refused(400, "unknown network")

    /** [base] units of the coin (with [decimals]) in USDT base units, rounded up. */
    private fun inUsdt(c: Chain, base: BigInteger, decimals: Int): BigInteger =
        BigDecimal(base, decimals).multiply(ledger.price(c.net.symbol)).movePointRight(c.net.usdtDecimals)
            .setScale(0, RoundingMode.CEILING).toBigIntegerExact()

    private fun issue(c: Chain, req: JSONObject, networkFee: BigInteger, serviceFee: BigInteger, kind: String?, disclose: Boolean): JSONObject {
        val total = networkFee + serviceFee
        val id = hex(ByteArray(16).also(random::nextBytes))
        val q = JSONObject().put("network", c.net.name).put("from", req.getString("from")).put("to", req.getString("to"))
            .put("amount", req.getString("amount")).put("networkFee", networkFee.toString()).put("serviceFee", serviceFee.toString())
            .put("total", total.toString())
        if (disclose) q.put("fee", total.toString())
        q.put("feeRecipient", if (c.net.tron) c.net.feeRecipient else Keys.toChecksumAddress(c.net.feeRecipient))
            .put("expiresAt", System.currentTimeMillis() + ttlMs).put("id", id)
        kind?.let { q.put("kind", it) }
        quotes[id] = q
        return q
    }

    /** The quote as this service issued it; a changed one is refused, an expired one asks for a new quote. */
    private fun stored(q: JSONObject?, kind: String?): JSONObject {
        val s = q?.optString("id")?.let { quotes[it] } ?: throw Refused(400, "bad quote")
        if (s.keys().asSequence().any { s.get(it).toString() != q.opt(it)?.toString() } || s.optString("kind") != kind.orEmpty())
            throw Refused(400, "bad quote")
        if (s.getLong("expiresAt") < System.currentTimeMillis()) throw Refused(409, "quote expired")
        return s
    }

    private fun amountOf(req: JSONObject) = req.getString("amount").toBigIntegerOrNull()?.takeIf { it.signum() > 0 }

    // ── TRON: sponsored USDT send and energy rental ─────────────────────────────

    fun tronQuote(req: JSONObject, rent: Boolean): JSONObject = synchronized(ledger) {
        val c = tronChain(req.getString("network"))
        val from = req.getString("from")
        val to = req.getString("to")
        if (Base58.decode(from) == null || Base58.decode(to) == null || amountOf(req) == null)
            return JSONObject().put("ok", false).put("error", "bad request")
        val recipient = c.net.feeRecipient!!
        if (rent) {
            val energy = tron.tokenEnergy(c, to)
            // The payment and the transfer each use free bandwidth while it lasts, else burn TRX for their bytes.
            var free = c.peek(from)?.let { tron.freeNetLeft(it) } ?: 0L
            val bandwidth = listOf(PAY_BYTES, TRC20_BYTES).sumOf { b -> if (free >= b) { free -= b; 0L } else b * TronApi.TX_FEE }
            val q = issue(c, req, BigInteger.valueOf(energy * RENT_SUN_PER_ENERGY), BigInteger.valueOf(RENT_SERVICE_SUN), "rent", true)
            return JSONObject().put("ok", true).put("quote", q).put("info", JSONObject()
                .put("burnSun", (energy * TronApi.ENERGY_FEE).toString()).put("bandwidthSun", bandwidth.toString()))
        }
        // The sponsor lends the energy and bandwidth of both transfers, and activates a recipient that is not yet on
        // chain (the account creation fee and its bandwidth); its own fee recipient sends for free.
        val owner = from == recipient
        val activate = c.peek(to)?.activated != true
        val sun = (tron.tokenEnergy(c, to) + tron.tokenEnergy(c, recipient)) * TronApi.ENERGY_FEE + 2 * TRC20_BYTES * TronApi.TX_FEE +
            if (activate) TronApi.CREATE_FEE + TronApi.CREATE_ACCOUNT_FEE else 0L
        val networkFee = if (owner) BigInteger.ZERO else inUsdt(c, BigInteger.valueOf(sun), 6)
        val serviceFee = if (owner) BigInteger.ZERO else BigInteger.valueOf(TRON_SERVICE_FEE)
        val q = issue(c, req, networkFee, serviceFee, null, true)
        if (activate) q.put("activate", true)
        return JSONObject().put("ok", true).put("quote", q)
    }

    /** The transfer(address,uint256) a TRON transaction makes: (owner, recipient, amount), or null for any other. */
    private fun tokenTransfer(c: Chain, s: TronApi.Signed): Triple<String, String, BigInteger>? {
        val t = s.contractValue().second as? stubs.tron.TronChain.TriggerSmartContract ?: return null
        val data = t.data.toByteArray()
        if (Base58.encode(t.contractAddress.toByteArray()) != c.net.usdt || data.size != 68 || hex(data.copyOf(4)) != "a9059cbb") return null
        return Triple(s.owner, Base58.encode(byteArrayOf(0x41) + data.copyOfRange(16, 36)), BigInteger(1, data.copyOfRange(36, 68)))
    }

    /** Submits the sponsored pair (fee, main) or the rental pair (TRX payment, main) of a quote. */
    fun tronSubmit(body: JSONObject, rent: Boolean): JSONObject {
        val qIn = body.getJSONObject("quote")
        val c = tronChain(qIn.getString("network"))
        val main = tron.parse(body.getJSONObject("mainTx"))
        val first = body.optJSONObject(if (rent) "payTx" else "feeTx")?.let { tron.parse(it) }
        synchronized(ledger) {
            if (c.txs[main.id] == null) {
                val q = stored(qIn, if (rent) "rent" else null)
                val from = q.getString("from")
                val amount = BigInteger(q.getString("amount"))
                val total = BigInteger(q.getString("total"))
                val recipient = c.net.feeRecipient!!
                if (tokenTransfer(c, main) != Triple(from, q.getString("to"), amount)) throw Refused(400, "transaction mismatch")
                val firstOk = when {
                    rent -> (first?.contractValue()?.second as? stubs.tron.TronChain.TransferContract)?.let {
                        first.owner == from && Base58.encode(it.toAddress.toByteArray()) == recipient && BigInteger.valueOf(it.amount) == total
                    } == true
                    from == recipient -> first == null
                    else -> first != null && tokenTransfer(c, first) == Triple(from, recipient, total)
                }
                if (!firstOk) throw Refused(400, "transaction mismatch")
                try { listOfNotNull(first, main).forEach { tron.verify(c, it) } } catch (e: TronApi.Rejected) { throw Refused(400, e.code.lowercase()) }
                val account = c.peek(from)?.takeIf { it.activated } ?: throw Refused(400, "account not activated")
                if (account.usdt < amount + if (rent) BigInteger.ZERO else total) throw Refused(400, "insufficient USDT balance")
                if (rent && account.native < total + BigInteger.valueOf(first!!.size * TronApi.TX_FEE)) throw Refused(400, "insufficient TRX balance")
                quotes.remove(q.getString("id"))
                try {
                    if (rent) {
                        tron.execute(c, first!!)
                        // The rented energy is added straight to the account's counter, with no
                        // resource delegation transaction on the ledger, whereas TRON records a
                        // delegation as a transaction of its own.
                        account.energy += tron.tokenEnergy(c, q.getString("to"))
                    } else {
                        // Energy and bandwidth for the sponsored pair are likewise credited
                        // directly, and a new recipient is marked activated by a flag rather than
                        // by a transaction that creates the account on chain.
                        account.energy += tron.tokenEnergy(c, q.getString("to")) + if (first != null) tron.tokenEnergy(c, recipient) else 0
                        if (q.optBoolean("activate")) c.account(q.getString("to")).activated = true
                        account.net += main.size + (first?.size ?: 0)
                        first?.let { tron.execute(c, it) }
                    }
                    tron.execute(c, main)
                } catch (e: TronApi.Rejected) {
                    throw Refused(502, "broadcast failed")
                }
            }
        }
        // Answers once the main transfer is in a block, or pending after a few blocks.
        val until = System.currentTimeMillis() + 3 * blockMs
        while (synchronized(ledger) { c.txs[main.id]!!.block == null } && System.currentTimeMillis() < until) Thread.sleep(20)
        return synchronized(ledger) {
            val tx = c.txs[main.id]!!
            JSONObject().put("ok", true).put("pending", tx.block == null).put("success", tx.block != null && tx.ok)
                .put(if (rent) "payTxId" else "feeTxId", first?.id ?: "").put("mainTxId", main.id)
        }
    }

    // ── EVM: fee quote and the account-abstraction relay ───────────────────────

    private fun evmAddress(s: String) = s.takeIf { Regex("0x[0-9a-fA-F]{40}").matches(it) }?.lowercase()

    private fun opGas(account: Account?) =
        CALL_GAS + VERIFICATION_GAS + PRE_VERIFICATION_GAS + PM_VERIFICATION_GAS + PM_POST_OP_GAS + if (account?.delegate == null) AUTH_GAS else 0

    fun feeQuote(req: JSONObject): JSONObject = synchronized(ledger) {
        val c = ledger.chains[req.getString("network")]?.takeIf { !it.net.tron && it.net.feeRecipient != null }
            ?: return JSONObject().put("ok", false).put("error", "unknown network")
        val from = evmAddress(req.getString("from"))
        if (from == null || evmAddress(req.getString("to")) == null || amountOf(req) == null)
            return JSONObject().put("ok", false).put("error", "bad request")
        val wei = BigInteger.valueOf(opGas(c.peek(from))) * c.net.gasPrice
        val service = BigInteger.valueOf(5).multiply(BigInteger.TEN.pow(c.net.usdtDecimals - 2))   // 0.05 USDT
        return JSONObject().put("ok", true).put("quote", issue(c, req, inUsdt(c, wei, 18), service, null, false))
    }

    /** One relay call: `{"result": ...}` or `{"error": {"message"}}`; an expired quote is refused with 409. */
    fun aa(c: Chain, body: JSONObject): JSONObject {
        if (c.net.tron || c.net.feeRecipient == null) throw NoSuchElementException(c.net.name)
        val rpc = body.getJSONObject("rpc")
        val params = rpc.optJSONArray("params") ?: JSONArray()
        return try {
            synchronized(ledger) {
                JSONObject().put("result", when (val m = rpc.getString("method")) {
                    "wallet_prepareCalls" -> prepare(c, params.getJSONObject(0), stored(body.optJSONObject("quote"), null))
                    "wallet_sendPreparedCalls" -> send(c, params.getJSONObject(0))
                    "wallet_getCallsStatus" -> status(params.getString(0))
                    else -> throw RpcError("the method $m does not exist", -32601)
                })
            }
        } catch (e: RpcError) {
            JSONObject().put("error", JSONObject().put("code", e.code).put("message", e.message))
        }
    }

    private fun prepare(c: Chain, p: JSONObject, q: JSONObject): JSONObject {
        val from = p.getString("from").lowercase()
        if (q.getString("network") != c.net.name || from != q.getString("from").lowercase()) throw RpcError("sender does not match the quote")
        if (uint(p.getString("chainId")) != BigInteger.valueOf(c.net.chainId)) throw RpcError("unsupported chain")
        val transfers = listOf(
            Transfer(true, from, q.getString("to").lowercase(), BigInteger(q.getString("amount"))),
            Transfer(true, from, c.net.feeRecipient!!, BigInteger(q.getString("total"))),
        )
        val datas = transfers.map { "a9059cbb" + word(uint(it.to)) + word(it.amount) }
        val asked = p.getJSONArray("calls")
        if (asked.length() != 2 || (0..1).any {
                !asked.getJSONObject(it).optString("to").equals(c.net.usdt, true) ||
                    asked.getJSONObject(it).optString("data").removePrefix("0x").lowercase() != datas[it]
            }) throw RpcError("calls do not match the quote")
        val account = c.account(from)
        val op = JSONObject().put("sender", p.getString("from")).put("nonce", qty(account.aaNonce))
            .put("callData", "0x" + executeBatch(c.net.usdt, datas)).put("callGasLimit", qty(CALL_GAS))
            .put("verificationGasLimit", qty(VERIFICATION_GAS)).put("preVerificationGas", qty(PRE_VERIFICATION_GAS))
            .put("maxFeePerGas", qty(c.net.gasPrice)).put("maxPriorityFeePerGas", qty(c.net.gasPrice))
            .put("paymaster", PAYMASTER).put("paymasterVerificationGasLimit", qty(PM_VERIFICATION_GAS))
            .put("paymasterPostOpGasLimit", qty(PM_POST_OP_GAS)).put("paymasterData", "0x" + q.getString("id"))
        val hash = opHash(op, c.net.chainId)
        prepared[hex(hash)] = Prepared(q.getString("id"), from, transfers)
        val chainId = qty(c.net.chainId)
        val items = JSONArray().put(JSONObject().put("type", "user-operation-v070").put("chainId", chainId).put("data", op)
            .put("feePayment", JSONObject().put("sponsored", true))
            .put("signatureRequest", JSONObject().put("type", "personal_sign").put("data", JSONObject().put("raw", "0x" + hex(hash)))))
        // An account without a delegate yet needs an EIP-7702 authorization at its current nonce.
        if (account.delegate == null) items.put(JSONObject().put("type", "authorization").put("chainId", chainId)
            .put("data", JSONObject().put("address", DELEGATE).put("nonce", qty(account.nonce))))
        return JSONObject().put("type", "array").put("data", items)
    }

    private fun send(c: Chain, p: JSONObject): JSONObject {
        val items = p.getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        val opItem = items.firstOrNull { it.optString("type") == "user-operation-v070" } ?: throw RpcError("no user operation")
        val op = opItem.getJSONObject("data")
        val hash = opHash(op, c.net.chainId)
        val prep = prepared[hex(hash)] ?: throw RpcError("unknown user operation")
        val account = c.account(prep.from)
        // The whole nonce is compared with one per-account counter, so only nonce key 0 is
        // accepted. The ERC-4337 EntryPoint instead keeps a separate sequence for each 192-bit key
        // held in the nonce's upper bits.
        if (uint(op.getString("nonce")) != BigInteger.valueOf(account.aaNonce)) throw RpcError("AA25 invalid account nonce")
        if (quotes[prep.quoteId]!!.getLong("expiresAt") < System.currentTimeMillis()) throw Refused(409, "quote expired")
        if (signer(personal(hash), opItem) != prep.from) throw RpcError("AA24 signature error")
        val auth = items.firstOrNull { it.optString("type") == "authorization" }
        if (account.delegate == null) {
            val ad = auth?.getJSONObject("data") ?: throw RpcError("authorization required")
            val nonce = uint(ad.getString("nonce"))
            if (!ad.getString("address").equals(DELEGATE, true) || nonce != BigInteger.valueOf(account.nonce) ||
                uint(auth.getString("chainId")) != BigInteger.valueOf(c.net.chainId) ||
                signer(authHash(c.net.chainId, DELEGATE, nonce), auth) != prep.from) throw RpcError("invalid authorization")
        }
        if (account.usdt < prep.transfers.sumOf { it.amount }) throw RpcError("execution reverted: transfer amount exceeds balance", 3)
        if (account.delegate == null) { account.delegate = DELEGATE; account.nonce++ }
        account.aaNonce++
        prep.transfers.forEach(c::move)
        // The bundler's transaction carrying the operation through the EntryPoint.
        val bundler = c.account(BUNDLER)
        // This hash is keccak over the operation hash and the bundler's nonce, not the keccak of a
        // signed RLP-encoded transaction as on Ethereum.
        val id = "0x" + hex(Hash.sha3(hash + Numeric.toBytesPadded(BigInteger.valueOf(bundler.nonce), 8)))
        val gas = opGas(null)
        // The bundler's transaction has empty input, with no handleOps calldata, and a zero fee.
        // The bundler account is therefore never debited for gas here, unlike on a real chain.
        val json = JSONObject().put("hash", id).put("from", BUNDLER).put("to", ENTRYPOINT).put("nonce", qty(bundler.nonce++))
            .put("value", "0x0").put("gas", qty(gas)).put("gasPrice", qty(c.net.gasPrice)).put("input", "0x")
        val callId = "0x" + hex(hash)
        calls[callId] = c.accept(Tx(id, BUNDLER, ENTRYPOINT, prep.transfers, BigInteger.ZERO, "SUCCESS", json,
            JSONObject().put("gasUsed", qty(gas)).put("effectiveGasPrice", qty(c.net.gasPrice))))
        return JSONObject().put("preparedCallIds", JSONArray().put(callId))
    }

    private fun status(callId: String): JSONObject {
        val tx = calls[callId.lowercase()] ?: throw RpcError("unknown call id")
        val b = tx.block ?: return JSONObject().put("id", callId).put("status", 100)
        // A receipt holds only the transaction hash, the block number and a status fixed at 0x1.
        // An EIP-5792 receipt also carries logs, blockHash and gasUsed.
        return JSONObject().put("id", callId).put("status", 200).put("receipts", JSONArray().put(JSONObject()
            .put("transactionHash", tx.id).put("blockNumber", qty(b.number)).put("status", "0x1")))
    }

    /** The address whose key made the item's r|s|v signature over [digest]. */
    private fun signer(digest: ByteArray, item: JSONObject): String? {
        val sig = Numeric.hexStringToByteArray(item.optJSONObject("signature")?.optString("data").orEmpty())
        if (sig.size != 65) return null
        val v = (sig[64].toInt() and 0xff).let { if (it >= 27) it - 27 else it }
        val key = Sign.recoverFromSignature(v, ECDSASignature(BigInteger(1, sig.copyOf(32)), BigInteger(1, sig.copyOfRange(32, 64))), digest)
        return key?.let { "0x" + Keys.getAddress(it) }
    }

    private fun personal(hash: ByteArray) = Hash.sha3("\u0019Ethereum Signed Message:\n32".toByteArray() + hash)

    /** EIP-7702: keccak(0x05 || rlp([chainId, address, nonce])). */
    private fun authHash(chainId: Long, address: String, nonce: BigInteger) = Hash.sha3(byteArrayOf(0x05) + RlpEncoder.encode(RlpList(
        RlpString.create(BigInteger.valueOf(chainId)), RlpString.create(Numeric.hexStringToByteArray(address)), RlpString.create(nonce))))

    /** executeBatch((address,uint256,bytes)[]) calling [target] with each of [datas], no value. */
    private fun executeBatch(target: String, datas: List<String>): String {
        val elements = datas.map { d ->
            word(uint(target)) + word(BigInteger.ZERO) + word(BigInteger.valueOf(96)) + word(BigInteger.valueOf(d.length / 2L)) +
                d.padEnd((d.length + 63) / 64 * 64, '0')
        }
        var offset = 32L * datas.size
        val offsets = elements.map { e -> word(BigInteger.valueOf(offset)).also { offset += e.length / 2 } }
        return "34fcd5be" + word(BigInteger.valueOf(32)) + word(BigInteger.valueOf(datas.size.toLong())) +
            offsets.joinToString("") + elements.joinToString("")
    }

    /** The ERC-4337 v0.7 user operation hash (PackedUserOperation, EntryPoint, chain id). */
    private fun opHash(op: JSONObject, chainId: Long): ByteArray {
        fun bytes(k: String) = op.optString(k).let { if (it.isEmpty() || it == "null") ByteArray(0) else Numeric.hexStringToByteArray(it) }
        fun n(k: String) = uint(op.optString(k))
        fun w(v: BigInteger) = Numeric.toBytesPadded(v, 32)
        val initCode = if (bytes("factory").isEmpty()) ByteArray(0) else bytes("factory") + bytes("factoryData")
        val paymaster = if (bytes("paymaster").isEmpty()) ByteArray(0) else bytes("paymaster") +
            Numeric.toBytesPadded(n("paymasterVerificationGasLimit"), 16) + Numeric.toBytesPadded(n("paymasterPostOpGasLimit"), 16) + bytes("paymasterData")
        val packed = w(uint(op.getString("sender"))) + w(n("nonce")) + Hash.sha3(initCode) + Hash.sha3(bytes("callData")) +
            w(n("verificationGasLimit").shiftLeft(128).or(n("callGasLimit"))) + w(n("preVerificationGas")) +
            w(n("maxPriorityFeePerGas").shiftLeft(128).or(n("maxFeePerGas"))) + Hash.sha3(paymaster)
        return Hash.sha3(Hash.sha3(packed) + w(uint(ENTRYPOINT)) + w(BigInteger.valueOf(chainId)))
    }

    companion object {
        const val TRC20_BYTES = 345L
        const val PAY_BYTES = 270L
        const val TRON_SERVICE_FEE = 500_000L       // 0.5 USDT
        const val RENT_SUN_PER_ENERGY = 60L
        const val RENT_SERVICE_SUN = 500_000L        // 0.5 TRX
        const val CALL_GAS = 120_000L
        const val VERIFICATION_GAS = 80_000L
        const val PRE_VERIFICATION_GAS = 50_000L
        const val PM_VERIFICATION_GAS = 40_000L
        const val PM_POST_OP_GAS = 20_000L
        const val AUTH_GAS = 25_000L
        const val ENTRYPOINT = "0x0000000071727de22e5e9d8baf0edac6f37da032"
        const val DELEGATE = "0x77021100bd87b7008e5e1989d0eb38555d0d0000"
        const val PAYMASTER = "0x0000000000000000000000000000000000b7e5a1"
        const val BUNDLER = "0x00000000000000000000000000000000000b0d1e"
    }
}
