package com.bratevan.wallet.chain

import java.math.BigInteger
import org.json.JSONArray
import org.json.JSONObject

/**
 * History replies → [TxRecord]s. Fields read: TRC-20 listing `{data: [{transaction_id, block_timestamp (ms), from,
 * to (base58), value (decimal base units), type ("Transfer"; others skipped)}]}`; TRX listing `{data: [{txID,
 * blockNumber, block_timestamp (ms), ret[0].contractRet ("SUCCESS" or a failure), raw_data.contract[0]: {type
 * ("TransferContract"; others skipped), parameter.value: {amount (sun), owner_address, to_address (41-hex or base58)}}}]}`;
 * nr_getAssetTransfers result `{transfers: [{category ("20" with contractAddress == USDT, or "external"), hash,
 * blockNum (hex), blockTimeStamp (s), from, to, value (hex base units), receiptsStatus (0 = failed, default 1)}]}`;
 * eth_getLogs entries `{transactionHash, blockNumber (hex), topics [Transfer, from word, to word], data (amount word)}`.
 */
object HistoryCodec {

    private fun tronAddr(a: String) =
        if (a.length == 42 && a.startsWith("41")) Codec.hex41ToTron(a) else a

    private fun evmAddr(word: String) = "0x" + word.removePrefix("0x").takeLast(40).lowercase()

    private fun objects(arr: JSONArray?) = (0 until (arr?.length() ?: 0)).mapNotNull { arr!!.optJSONObject(it) }

    fun parseTronTrc20(body: String, addr: String): List<TxRecord> =
        objects(JSONObject(body).optJSONArray("data")).filter { it.optString("type", "Transfer") == "Transfer" }.map {
            val from = it.getString("from")
            val incoming = from != addr
            TxRecord(it.getString("transaction_id"), it.optLong("block_timestamp"), incoming, TxKind.USDT,
                BigInteger(it.getString("value")), if (incoming) from else it.getString("to"), RecordStatus.SUCCESS)
        }

    fun parseTronTrx(body: String, addr: String): List<TxRecord> =
        objects(JSONObject(body).optJSONArray("data")).mapNotNull {
            val c = it.optJSONObject("raw_data")?.optJSONArray("contract")?.optJSONObject(0)
            if (c?.optString("type") != "TransferContract") return@mapNotNull null
            val v = c.getJSONObject("parameter").getJSONObject("value")
            val from = tronAddr(v.getString("owner_address"))
            val incoming = from != addr
            val ret = it.optJSONArray("ret")?.optJSONObject(0)?.optString("contractRet").orEmpty()
            TxRecord(it.getString("txID"), it.optLong("block_timestamp"), incoming, TxKind.NATIVE,
                BigInteger.valueOf(v.getLong("amount")), if (incoming) from else tronAddr(v.getString("to_address")),
                if (ret.isEmpty() || ret == "SUCCESS") RecordStatus.SUCCESS else RecordStatus.FAILED,
                blockNumber = it.optLong("blockNumber"))
        }

    fun parseNodeRealTransfers(result: JSONObject, addr: String, usdt: String): List<TxRecord> =
        objects(result.optJSONArray("transfers")).mapNotNull {
            val kind = when (it.optString("category")) {
                "20" -> if (it.optString("contractAddress").equals(usdt, true)) TxKind.USDT else return@mapNotNull null
                "external" -> TxKind.NATIVE
                else -> return@mapNotNull null
            }
            val from = it.getString("from")
            val incoming = !from.equals(addr, true)
            TxRecord(it.getString("hash"), it.optLong("blockTimeStamp") * 1000, incoming, kind,
                Codec.hexToUint(it.getString("value")), if (incoming) from else it.getString("to"),
                if (it.optInt("receiptsStatus", 1) == 0) RecordStatus.FAILED else RecordStatus.SUCCESS,
                blockNumber = Codec.hexToUint(it.getString("blockNum")).toLong())
        }

    /** USDT Transfer logs; times are 0 until the caller stamps them from the blocks. */
    fun parseTransferLogs(logs: JSONArray, addr: String): List<TxRecord> = objects(logs).map {
        val topics = it.getJSONArray("topics")
        val from = evmAddr(topics.getString(1))
        val incoming = !from.equals(addr, true)
        TxRecord(it.getString("transactionHash"), 0L, incoming, TxKind.USDT, Codec.hexToUint(it.getString("data")),
            if (incoming) from else evmAddr(topics.getString(2)), RecordStatus.SUCCESS,
            blockNumber = Codec.hexToUint(it.getString("blockNumber")).toLong())
    }

    /**
     * On-chain rows without duplicates, plus each local row whose txid is not on chain. An on-chain
     * outgoing row keeps the service fee its local row knew. Newest first.
     */
    fun merge(onChain: List<TxRecord>, local: List<TxRecord>): List<TxRecord> {
        val byId = local.associateBy { it.txid.lowercase() }
        val chainRows = onChain.distinctBy { Triple(it.txid.lowercase(), it.kind, it.incoming) }.map { r ->
            val fee = if (r.incoming) null else byId[r.txid.lowercase()]?.serviceFee
            if (fee != null) r.copy(serviceFee = fee) else r
        }
        val onIds = chainRows.map { it.txid.lowercase() }.toSet()
        return (chainRows + local.filter { it.txid.lowercase() !in onIds })
            .sortedWith(compareByDescending<TxRecord> { it.timeMillis }.thenByDescending { it.txid })
    }
}
