package com.bratevan.wallet.chain

import com.bratevan.wallet.R
import com.bratevan.wallet.net.ProxyClient
import org.json.JSONArray
import org.json.JSONObject
import wallet.core.jni.CoinType

/** Ethereum: chain id 1 (Sepolia 11155111) and ERC-20 USDT. */
object EthereumAdapter : EvmAdapter() {
    override val id = "ethereum"
    override val networkName = "Ethereum"
    override val tokenStandard = "ERC20"
    override val nativeSymbol = "ETH"
    override val coinType = CoinType.ETHEREUM
    override val bip44Coin = 60

    override val mainnet = NetworkConfig(
        labelRes = R.string.net_eth_main,
        proxyPath = "/evm/eth-mainnet",
        usdtContract = "0xdAC17F958D2ee523a2206206994597C13D831ec7",
        usdtDecimals = 6,
        explorerAddressUrl = "https://etherscan.io/address/",
        explorerTxUrl = "https://etherscan.io/tx/",
        isTestnet = false,
        chainId = 1,
    )

    override val testnet = NetworkConfig(
        labelRes = R.string.net_sepolia,
        proxyPath = "/evm/eth-sepolia",
        usdtContract = "0xaA8E23Fb1079EA71e0a56F48a2aA51851D8433D0",
        usdtDecimals = 6,
        explorerAddressUrl = "https://sepolia.etherscan.io/address/",
        explorerTxUrl = "https://sepolia.etherscan.io/tx/",
        isTestnet = true,
        chainId = 11155111,
    )

    /** The latest transfers through nr_getAssetTransfers: ERC-20 USDT and native ETH, out and in. */
    override fun fetchHistory(client: ProxyClient, address: String): List<TxRecord> {
        val reqs = JSONArray()
        for (isErc20 in listOf(true, false)) {
            for (dir in listOf("fromAddress", "toAddress")) {
                val p = JSONObject().put(dir, address).put("order", "desc").put("maxCount", "0x19")
                if (isErc20) p.put("category", JSONArray().put("20")).put("contractAddresses", JSONArray().put(network.usdtContract))
                else p.put("category", JSONArray().put("external"))
                reqs.put(rpc(reqs.length() + 1, "nr_getAssetTransfers", JSONArray().put(p)))
            }
        }
        val replies = JSONArray(client.post(network.proxyPath, reqs.toString()))
        val out = ArrayList<TxRecord>()
        for (i in 0 until replies.length()) {
            val resp = replies.getJSONObject(i)
            if (resp.has("error")) throw ChainException(resp.getJSONObject("error").optString("message"))
            out += HistoryCodec.parseNodeRealTransfers(resp.getJSONObject("result"), address, network.usdtContract)
        }
        return HistoryCodec.merge(out, emptyList())
    }
}
