// Stand-in for the EVM nodes (BNB Smart Chain, Ethereum) behind the wallet's proxy, written for this project:
// the JSON-RPC methods the wallet calls, answered from the shared Ledger.
package com.bratevan.stubs.server

import java.math.BigInteger
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.web3j.crypto.Hash
import org.web3j.crypto.SignedRawTransaction
import org.web3j.crypto.TransactionDecoder
import org.web3j.crypto.transaction.type.LegacyTransaction
import org.web3j.utils.Numeric

class RpcError(message: String, val code: Int = -32000) : Exception(message)

fun qty(n: BigInteger): String = "0x" + n.toString(16)
fun qty(n: Long): String = qty(BigInteger.valueOf(n))
fun word(n: BigInteger): String = n.toString(16).padStart(64, '0')
fun uint(h: String?): BigInteger = h.orEmpty().removePrefix("0x").let { if (it.isEmpty()) BigInteger.ZERO else BigInteger(it, 16) }

internal class EvmRpc(private val ledger: Ledger) {
    /** Gas of a call's execution, whether it succeeds, and what it moves. */
    private class Run(val gas: Long, val ok: Boolean, val transfers: List<Transfer>)

    /** A JSON-RPC request or batch -> its reply. */
    fun handle(c: Chain, body: String): String {
        fun one(r: JSONObject): JSONObject {
            val out = JSONObject().put("jsonrpc", "2.0").put("id", r.opt("id"))
            return try {
                out.put("result", synchronized(ledger) { call(c, r.getString("method"), r.optJSONArray("params") ?: JSONArray()) } ?: JSONObject.NULL)
            } catch (e: RpcError) {
                out.put("error", JSONObject().put("code", e.code).put("message", e.message))
            }
        }
        /**
         * An empty batch gives an empty array here, where JSON-RPC 2.0 answers it with a single
         * Invalid Request error; a request without a method throws out of handle instead of
         * becoming an error reply.
         */
        return when (val req = JSONTokener(body).nextValue()) {
            is JSONArray -> JSONArray().apply { for (i in 0 until req.length()) put(one(req.getJSONObject(i))) }.toString()
            else -> one(req as JSONObject).toString()
        }
    }

    /**
     * Blocks come back with number, hash, timestamp and transaction hashes only, whatever the
     * second parameter asks, where a node can return full transaction objects and many more
     * fields.
     */
    private fun call(c: Chain, method: String, p: JSONArray): Any? = when (method) {
        "eth_blockNumber" -> qty(c.head().number)
        "eth_gasPrice" -> qty(c.net.gasPrice)
        "eth_getBalance" -> qty(c.peek(p.getString(0).lowercase())?.native ?: BigInteger.ZERO)
        "eth_getTransactionCount" -> qty(c.peek(p.getString(0).lowercase())?.nonce ?: 0L)
        "eth_call" -> ethCall(c, p.getJSONObject(0))
        "eth_estimateGas" -> estimate(c, p.getJSONObject(0))
        "eth_sendRawTransaction" -> send(c, p.getString(0))
        "eth_getTransactionByHash" -> c.txs[p.getString(0).lowercase()]?.let { tx ->
            JSONObject(tx.data.toString()).put("blockNumber", tx.block?.let { qty(it.number) } ?: JSONObject.NULL)
                .put("blockHash", tx.block?.let { "0x" + hex(it.id) } ?: JSONObject.NULL)
        }
        "eth_getTransactionReceipt" -> c.txs[p.getString(0).lowercase()]?.takeIf { it.block != null }?.let { receipt(c, it) }
        "eth_getBlockByNumber" -> blockAt(c, p.getString(0))?.let { b ->
            JSONObject().put("number", qty(b.number)).put("hash", "0x" + hex(b.id)).put("timestamp", qty(b.time / 1000))
                .put("transactions", JSONArray(b.txs.map { it.id }))
        }
        "eth_getLogs" -> logs(c, p.getJSONObject(0))
        "nr_getAssetTransfers" -> assetTransfers(c, p.getJSONObject(0))
        else -> throw RpcError("the method $method does not exist/is not available", -32601)
    }

    private fun intrinsic(data: ByteArray) = 21_000L + data.sumOf { if (it.toInt() == 0) 4L else 16L }

    /** Executes a call against the current state without changing it. */
    private fun run(c: Chain, from: String, to: String, value: BigInteger, data: ByteArray): Run {
        val base = intrinsic(data)
        if (to != c.net.usdt) return Run(base, true, if (value.signum() > 0) listOf(Transfer(false, from, to, value)) else emptyList())
        // The token takes transfer(address,uint256) alone; writing a new holder's balance costs more.
        if (data.size != 68 || hex(data.copyOf(4)) != "a9059cbb" || value.signum() != 0) return Run(base + 2_000, false, emptyList())
        val recipient = "0x" + hex(data.copyOfRange(16, 36))
        val amount = BigInteger(1, data.copyOfRange(36, 68))
        // Token gas is a fixed sum per case here rather than measured from the contract's
        // execution as on a node.
        val gas = base + if ((c.peek(recipient)?.usdt ?: BigInteger.ZERO).signum() == 0) 29_000 else 12_000
        val ok = (c.peek(from)?.usdt ?: BigInteger.ZERO) >= amount
        return Run(gas, ok, if (ok) listOf(Transfer(true, from, recipient, amount)) else emptyList())
    }

    private fun ethCall(c: Chain, call: JSONObject): String {
        val data = call.optString("data", call.optString("input")).removePrefix("0x")
        if (!call.optString("to").equals(c.net.usdt, true)) return "0x"
        // Only a balance query for one address is answered; any other call to the token reverts,
        // where the real contract serves its other read methods too.
        if (data.length != 72 || !data.startsWith("70a08231")) throw RpcError("execution reverted", 3)
        return "0x" + word(c.peek("0x" + data.takeLast(40).lowercase())?.usdt ?: BigInteger.ZERO)
    }

    private fun estimate(c: Chain, call: JSONObject): String {
        val from = call.optString("from").lowercase()
        val value = uint(call.optString("value"))
        val r = run(c, from, call.getString("to").lowercase(), value, Numeric.hexStringToByteArray(call.optString("data", call.optString("input"))))
        if (value > (c.peek(from)?.native ?: BigInteger.ZERO)) throw RpcError("insufficient funds for transfer")
        if (!r.ok) throw RpcError("execution reverted: transfer amount exceeds balance", 3)
        return qty(r.gas)
    }

    /** Decodes a signed legacy transaction, recovers its sender, checks nonce and funds and applies it. */
    private fun send(c: Chain, raw: String): String {
        // Only legacy transactions are taken, where Ethereum nodes also accept typed ones such as
        // EIP-1559.
        val tx = runCatching { TransactionDecoder.decode(raw) as SignedRawTransaction }.getOrNull()
            ?.takeIf { it.transaction is LegacyTransaction } ?: throw RpcError("rlp: invalid legacy transaction")
        val id = "0x" + hex(Hash.sha3(Numeric.hexStringToByteArray(raw)))
        if (c.txs.containsKey(id)) throw RpcError("already known")
        if (tx.chainId != c.net.chainId) throw RpcError("invalid chain id for signer")
        val from = runCatching { tx.from.lowercase() }.getOrNull() ?: throw RpcError("invalid sender")
        // Contract creation is refused here, though a node accepts it.
        val to = tx.to?.takeIf { it.length == 42 }?.lowercase() ?: throw RpcError("contract creation is not supported")
        val account = c.account(from)
        if (tx.nonce.toLong() < account.nonce) throw RpcError("nonce too low")
        // A nonce above the next one is refused outright, where a node would hold the transaction
        // until the gap is filled.
        if (tx.nonce.toLong() > account.nonce) throw RpcError("nonce too high")
        val data = Numeric.hexStringToByteArray(tx.data.orEmpty())
        if (tx.gasLimit < BigInteger.valueOf(intrinsic(data))) throw RpcError("intrinsic gas too low")
        if (account.native < tx.gasLimit * tx.gasPrice + tx.value) throw RpcError("insufficient funds for gas * price + value")
        val r = run(c, from, to, tx.value, data)
        val ok = r.ok && r.gas <= tx.gasLimit.toLong()
        val gasUsed = minOf(r.gas, tx.gasLimit.toLong())
        val fee = BigInteger.valueOf(gasUsed) * tx.gasPrice
        account.native -= fee
        account.nonce++
        if (ok) r.transfers.forEach(c::move)
        val json = JSONObject().put("hash", id).put("from", from).put("to", to).put("nonce", qty(tx.nonce))
            .put("value", qty(tx.value)).put("gas", qty(tx.gasLimit)).put("gasPrice", qty(tx.gasPrice)).put("input", "0x" + hex(data))
        c.accept(Tx(id, from, to, if (ok) r.transfers else emptyList(), fee, if (ok) "SUCCESS" else "REVERT", json,
            JSONObject().put("gasUsed", qty(gasUsed)).put("effectiveGasPrice", qty(tx.gasPrice))))
        return id
    }

    private fun receipt(c: Chain, tx: Tx) = JSONObject().put("transactionHash", tx.id).put("from", tx.from).put("to", tx.to)
        .put("blockNumber", qty(tx.block!!.number)).put("blockHash", "0x" + hex(tx.block!!.id))
        .put("status", if (tx.ok) "0x1" else "0x0").put("gasUsed", tx.extra.getString("gasUsed"))
        .put("effectiveGasPrice", tx.extra.getString("effectiveGasPrice")).put("logs", JSONArray(txLogs(c, tx)))

    private fun txLogs(c: Chain, tx: Tx) = tx.transfers.filter { it.token }.mapIndexed { i, t ->
        JSONObject().put("address", c.net.usdt).put("topics", JSONArray().put(TRANSFER).put("0x" + word(uint(t.from))).put("0x" + word(uint(t.to))))
            .put("data", "0x" + word(t.amount)).put("blockNumber", qty(tx.block!!.number)).put("blockHash", "0x" + hex(tx.block!!.id))
            .put("transactionHash", tx.id).put("logIndex", qty(i.toLong()))
    }

    private fun blockNumber(c: Chain, tag: String?) = when (tag) {
        // Pending, safe and finalized all mean the newest block here, where a node tells them
        // apart.
        null, "", "latest", "pending", "safe", "finalized" -> c.head().number
        "earliest" -> 0L
        else -> uint(tag).toLong()
    }

    private fun blockAt(c: Chain, tag: String) = c.blocks.getOrNull(blockNumber(c, tag).toInt())

    private fun logs(c: Chain, f: JSONObject): JSONArray {
        val lo = blockNumber(c, f.optString("fromBlock", "latest"))
        val hi = blockNumber(c, f.optString("toBlock", "latest"))
        val address = f.optString("address")
        val topics = f.optJSONArray("topics") ?: JSONArray()
        val out = JSONArray()
        if (address.isNotEmpty() && !address.equals(c.net.usdt, true)) return out
        c.blocks.filter { it.number in lo..hi }.forEach { b ->
            b.txs.flatMap { txLogs(c, it) }.filter { log ->
                (0 until topics.length()).all { i -> topics.isNull(i) || topics.getString(i).equals(log.getJSONArray("topics").getString(i), true) }
            }.forEach { out.put(it) }
        }
        return out
    }

    /** The transfer history (NodeReal style): the coin transfers ("external") and the USDT ones ("20"), confirmed. */
    private fun assetTransfers(c: Chain, q: JSONObject): JSONObject {
        val from = q.optString("fromAddress").lowercase()
        val to = q.optString("toAddress").lowercase()
        val categories = q.optJSONArray("category")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: listOf("external", "20")
        val contracts = q.optJSONArray("contractAddresses")?.let { a -> (0 until a.length()).map { a.getString(it).lowercase() } }
        val lo = uint(q.optString("fromBlock", "0x0")).toLong()
        val hi = if (q.has("toBlock")) uint(q.getString("toBlock")).toLong() else c.head().number
        val max = if (q.has("maxCount")) uint(q.getString("maxCount")).toInt() else 1000
        val rows = c.mined().filter { it.block!!.number in lo..hi }.flatMap { tx ->
            // A failed coin transfer is listed with receiptsStatus 0; a failed token call moved nothing.
            val failedValue = uint(tx.data.optString("value"))
            val moved = if (tx.ok) tx.transfers else if (failedValue.signum() > 0) listOf(Transfer(false, tx.from, tx.to, failedValue)) else emptyList()
            moved.map { tx to it }
        }.filter { (_, t) ->
            val category = if (t.token) "20" else "external"
            category in categories && (from.isEmpty() || t.from == from) && (to.isEmpty() || t.to == to) &&
                (!t.token || contracts == null || c.net.usdt in contracts)
        }.let { if (q.optString("order") == "asc") it.toList().asReversed().asSequence() else it }.take(max).map { (tx, t) ->
            JSONObject().put("category", if (t.token) "20" else "external").put("hash", tx.id)
                .put("blockNum", qty(tx.block!!.number)).put("blockTimeStamp", tx.block!!.time / 1000)
                .put("from", t.from).put("to", t.to).put("value", qty(t.amount))
                .put("asset", if (t.token) "USDT" else c.net.symbol).put("receiptsStatus", if (tx.ok) 1 else 0)
                .apply { if (t.token) put("contractAddress", c.net.usdt) }
        }
        return JSONObject().put("transfers", JSONArray(rows.toList()))
    }

    companion object {
        const val TRANSFER = "0xddf252ad1be2c89b69c2b068fc378daa952ba7f163c4a11628f55a4df523b3ef"
    }
}
