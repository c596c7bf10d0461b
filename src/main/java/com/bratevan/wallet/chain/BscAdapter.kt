/*
 * Configures the EVM adapter for BNB Smart Chain mainnet and testnet and supplies its own
 * transaction history. fetchHistory reads the head block, then walks backwards through 100k-block
 * windows with batched nr_getAssetTransfers calls for USDT and native transfers. It stops once
 * enough USDT records are found or the batch limit is reached. An error in any batched reply
 * raises ChainException, and the catch then switches to fetchRecentUsdtLogs, which reads Transfer
 * logs over about the last 5000 blocks and stamps timestamps from up to ten block headers. Both
 * paths end in HistoryCodec.merge.
 */
package com.bratevan.wallet.chain

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.net.ProxyClient
import java.math.BigInteger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import wallet.core.jni.CoinType

/** BNB Smart Chain. Same EVM RPC as Ethereum but chain id 56 and BEP-20 USDT. */
object BscAdapter : EvmAdapter() {
    override val id = "bsc"
    override val networkName = "BNB Smart Chain"
    override val tokenStandard = "BEP20"
    override val nativeSymbol = "BNB"
    override val coinType = CoinType.SMARTCHAIN

    private val mainnetSpec = SponsorSpec(
        "bsc-mainnet", MAINNET_FEE_RECIPIENT, BigInteger.TEN.pow(18))  // 1 BNB
    override val mainnet = NetworkConfig(
        labelRes = R.string.net_bsc_main,
        proxyPath = "/evm/bsc-mainnet",
        usdtContract = "0x55d398326f99059fF775485246999027B3197955",
        usdtDecimals = 18,
        explorerAddressUrl = "https://bscscan.com/address/",
        explorerTxUrl = "https://bscscan.com/tx/",
        isTestnet = false,
        chainId = 56,
        sponsor = mainnetSpec,
    )

    private val testnetSpec = SponsorSpec(
        "bsc-testnet", TESTNET_FEE_RECIPIENT, BigInteger.TEN.pow(18))
    override val testnet = NetworkConfig(
        labelRes = R.string.net_bsc_test,
        proxyPath = "/evm/bsc-testnet",
        usdtContract = "0x337610d27c682E347C9cD60BD4b3b107C9d34dDd",
        usdtDecimals = 18,
        explorerAddressUrl = "https://testnet.bscscan.com/address/",
        explorerTxUrl = "https://testnet.bscscan.com/tx/",
        isTestnet = true,
        chainId = 97,
        sponsor = testnetSpec,
    )

    override val bip44Coin = 60  // shares the Ether derivation path

    /**
     * Resolved through Txt.t on every read rather than stored once.
     */
    override val historyNote: String
        get() = Txt.t(R.string.note_bsc_history)

    // History via nr_getAssetTransfers for native BNB + BEP-20 USDT.
    private const val BSC_BATCHES = 7                       // up to 7 batches of 2×100k blocks

    override fun fetchHistory(client: ProxyClient, address: String): List<TxRecord> {
        // The head comes from the reply with request id 1. A missing result makes the !! throw
        // before the try, so the log fallback cannot cover this call.
        val head = Codec.hexToUint(
            Codec.parseRpcBatch(client.post(network.proxyPath, JSONArray().put(rpc(1, "eth_blockNumber", JSONArray())).toString()))[1]!!
        ).toLong()
        val span = 100_000L

        val out = ArrayList<TxRecord>()
        // Counts windows across all batches. Each batch uses two, so batch k covers windows 2k and
        // 2k+1.
        var window = 0
        var batches = 0
        try {
            do {
                val reqs = JSONArray()
                repeat(2) {  // 2 windows × (BEP-20, native) × (out, in) = 8 calls
                    val toBlock = head - window.toLong() * span
                    val fromBlock = (toBlock - span + 1).coerceAtLeast(0L)
                    for (isBep20 in listOf(true, false)) {
                        for (dir in listOf("fromAddress", "toAddress")) {
                            // maxCount 0x19 is 25 in hex, the same number as the USDT stop
                            // threshold below.
                            val p = JSONObject()
                                .put(dir, address)
                                .put("order", "desc")
                                .put("maxCount", "0x19")
                            if (isBep20) p.put("category", JSONArray().put("20")).put("contractAddresses", JSONArray().put(network.usdtContract))
                            else p.put("category", JSONArray().put("external"))
                            if (window > 0) p.put("fromBlock", "0x" + fromBlock.toString(16)).put("toBlock", "0x" + toBlock.toString(16))
                            // Ids run 1 to 8 within each batch, in the order windows, then
                            // category, then direction.
                            reqs.put(rpc(reqs.length() + 1, "nr_getAssetTransfers", JSONArray().put(p)))
                        }
                    }
                    window++
                }
                // Replies are read in array order; their ids are never matched.
                val replies = JSONArray(client.post(network.proxyPath, reqs.toString()))
                for (i in 0 until replies.length()) {
                    val resp = replies.getJSONObject(i)
                    // A single error reply drops everything collected so far, including earlier
                    // batches, and the fallback takes over.
                    if (resp.has("error")) throw ChainException(resp.getJSONObject("error").optString("message"))
                    out += HistoryCodec.parseNodeRealTransfers(resp.getJSONObject("result"), address, network.usdtContract)
                }
                // The loop ends after BSC_BATCHES batches (14 windows, 1.4M blocks) or once at
                // least 25 USDT records have been gathered.
                batches++
                val usdtCount = out.count { it.kind == TxKind.USDT }
            } while (batches < BSC_BATCHES && usdtCount < 25)
            return HistoryCodec.merge(out, emptyList())
        } catch (e: ChainException) {
            // Fall back to recent USDT Transfer logs.
            return fetchRecentUsdtLogs(client, address, head)
        }
    }

    /**
     * Last-resort BEP-20 history: two Transfer-log queries (out + in) over the latest
     * ~5000 blocks. Stamps each record with its block timestamp.
     */
    @Throws(JSONException::class)
    private fun fetchRecentUsdtLogs(client: ProxyClient, address: String, head: Long): List<TxRecord> {
        val transferTopic = "0xddf252ad1be2c89b69c2b068fc378daa952ba7f163c4a11628f55a4df523b3ef"
        // The abiAddress output with 0x prepended is the topic value matched against sender or
        // recipient.
        val me = "0x" + Codec.abiAddress(address.removePrefix("0x"))
        @Throws(JSONException::class)
        fun filter(topics: JSONArray): JSONArray = JSONArray().put(
            JSONObject().put("address", network.usdtContract).put("topics", topics)
                .put("fromBlock", "0x" + (head - 5000).coerceAtLeast(0).toString(16)).put("toBlock", "latest"))
        // Request 1 puts the address in the sender topic. Request 2 sets the sender slot to null
        // as a wildcard and puts the address in the recipient topic.
        val filtersReq = JSONArray()
            .put(rpc(1, "eth_getLogs", filter(JSONArray().put(transferTopic).put(me))))
            .put(rpc(2, "eth_getLogs", filter(JSONArray().put(transferTopic).put(JSONObject.NULL).put(me))))
        val replies = JSONArray(client.post(network.proxyPath, filtersReq.toString()))
        val recs = ArrayList<TxRecord>()
        for (i in 0 until replies.length()) {
            val resp = replies.getJSONObject(i)
            // An error reply only skips its own direction, so the other direction's logs are still
            // kept.
            if (resp.has("error")) continue
            recs += HistoryCodec.parseTransferLogs(resp.getJSONArray("result"), address)
        }
        // Stamp timestamps: fetch each unique block once; capped to keep one batched call.
        val blocks = recs.map { it.blockNumber }.distinct().take(10)
        // With no logs found, the block-header call is skipped entirely.
        if (blocks.isEmpty()) return recs
        val tsReq = JSONArray()
        blocks.forEachIndexed { i, b ->
            tsReq.put(rpc(i + 1, "eth_getBlockByNumber", JSONArray().put("0x" + b.toString(16)).put(false)))
        }
        val times = HashMap<Long, Long>()
        // If the timestamp batch fails, times stays empty and every record gets 0.
        runCatching {
            val ts = JSONArray(client.post(network.proxyPath, tsReq.toString()))
            for (i in 0 until ts.length()) {
                val blk = ts.getJSONObject(i).optJSONObject("result") ?: continue
                // Entries are keyed by the block number read back from each header, so reply order
                // does not matter. Hex seconds times 1000 gives milliseconds.
                times[Codec.hexToUint(blk.getString("number")).toLong()] = Codec.hexToUint(blk.getString("timestamp")).toLong() * 1000
            }
        }
        // Records whose block fell outside the first ten distinct blocks, or whose header was
        // missing, get a timestamp of 0.
        return HistoryCodec.merge(recs.map { it.copy(timeMillis = times[it.blockNumber] ?: 0) }, emptyList())
    }
}
