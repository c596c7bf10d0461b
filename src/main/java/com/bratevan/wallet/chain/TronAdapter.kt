/*
 * Implements the TRON chain adapter: every node call goes through a ProxyClient, under the proxy
 * path of the adapter's current network config. fetchBalances reads TRX from the account and USDT
 * from a read-only balanceOf call. prepareTransfer reads chain parameters and the sender's
 * resources, then either simulates the TRC-20 transfer to price its energy or prices a plain TRX
 * transfer by bandwidth and recipient activation. sign fetches the current block before TronSigner
 * signs, and broadcast submits the result. isKnown, txStatus and fetchHistory then follow the
 * transaction by its txid or the address.
 */
package com.bratevan.wallet.chain

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.net.ProxyClient
import java.io.IOException
import java.math.BigInteger
import org.json.JSONException
import org.json.JSONObject
import wallet.core.jni.CoinType
import wallet.core.jni.PrivateKey

/** TRON: TRC-20 USDT and native TRX. */
object TronAdapter : ChainAdapter {
    override val id = "tron"
    override val networkName = "TRON"
    override val tokenStandard = "TRC20"
    override val nativeSymbol = "TRX"
    override val nativeDecimals = 6
    override val coinType = CoinType.TRON

    override val mainnet = NetworkConfig(
        labelRes = R.string.net_tron_main, proxyPath = "/tron/tron-mainnet",
        usdtContract = "TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t", usdtDecimals = 6,
        explorerAddressUrl = "https://tronscan.org/#/address/",
        explorerTxUrl = "https://tronscan.org/#/transaction/", isTestnet = false,
        sponsor = SponsorSpec("tron-mainnet", "TQe3Wh71e5Yb2yDweMU9EhBaLZEhDQVEA7",
            BigInteger.valueOf(6_000_000L)))
    override val testnet = NetworkConfig(
        labelRes = R.string.net_nile, proxyPath = "/tron/tron-nile",
        usdtContract = "TXYZopYRdj2D9XRtbG411XZZ3kM5VkAeBf", usdtDecimals = 6,
        explorerAddressUrl = "https://nile.tronscan.org/#/address/",
        explorerTxUrl = "https://nile.tronscan.org/#/transaction/", isTestnet = true,
        sponsor = SponsorSpec("tron-nile", "TYzA7gcQeKKk14CRfPEDtVcsRiEVv44AdJ",
            BigInteger.valueOf(6_000_000L)))
    override val bip44Coin = 195

    /**
     * Prefixes the path with the network's proxy path and serializes the body. Calls that pass a
     * String body, as in sign and broadcast, reach the client's own post instead, so they build
     * the full path themselves.
     */
    private fun ProxyClient.post(path: String, body: JSONObject) =
        post("${network.proxyPath}/$path", body.toString())

    override fun fetchBalances(client: ProxyClient, address: String): Balances {
        val trx = Codec.parseTronAccountBalance(client.post("wallet/getaccount",
            JSONObject().put("address", address).put("visible", true)))
        // balanceOf is only simulated, so the contract's own address serves as owner. The
        // parameter is the holder's address, converted to 20-byte hex and ABI-encoded.
        val usdt = Codec.parseTronConstantResult(client.post("wallet/triggerconstantcontract", JSONObject()
            .put("owner_address", network.usdtContract)
            .put("contract_address", network.usdtContract)
            .put("function_selector", "balanceOf(address)")
            .put("parameter", Codec.abiAddress(Codec.tronToHex20(address)))
            .put("visible", true)))
        return Balances(trx, usdt)
    }

    override fun prepareTransfer(client: ProxyClient, from: String, to: String,
                                 kind: TxKind, amount: BigInteger): PreparedTx {
        val cp = TxCodec.parseTronChainParams(client.get("${network.proxyPath}/wallet/getchainparameters"))
        // These are fallback prices, used when the node omits the parameter.
        val energyPrice = cp["getEnergyFee"] ?: 420L
        val bandwidthPrice = cp["getTransactionFee"] ?: 1000L
        val res = TxCodec.parseTronResources(client.post("wallet/getaccountresource",
            JSONObject().put("address", from).put("visible", true)))
        // The pair from parseTronResources is read as bandwidth first and energy second.
        val bwAvail = res.first; val energyAvail = res.second
        val notes = mutableListOf<String>()

        return if (kind == TxKind.USDT) {
            // Simulate the transfer at the real amount to get its energy use.
            val required = TxCodec.parseTronEnergyUsed(client.post("wallet/triggerconstantcontract", JSONObject()
                .put("owner_address", from)
                .put("contract_address", network.usdtContract)
                .put("function_selector", "transfer(address,uint256)")
                .put("parameter", Codec.abiAddress(Codec.tronToHex20(to)) + TxCodec.uint256(amount))
                .put("visible", true)))
            // The contract's user/origin energy split and, when the origin
            // shares the cost, the origin account's available energy.
            val ci = client.post("wallet/getcontract", JSONObject()
                .put("value", network.usdtContract).put("visible", true))
            val (consumeUserPercent, originEnergyLimit, originAddress) = TxCodec.parseTronContract(ci)
            // The origin account is queried only when the caller pays less than 100 percent and
            // the contract names an origin. Otherwise the origin is treated as having no energy to
            // share.
            val originAvail =
                if (consumeUserPercent < 100L && originAddress.isNotEmpty())
                    TxCodec.parseTronResources(client.post("wallet/getaccountresource",
                        JSONObject().put("address", originAddress).put("visible", true))).second
                else 0L
            // Reduces the simulated energy to the part charged to the sender. It accounts for the
            // origin's percentage, its energy limit and its available energy.
            val energy = TxCodec.tronUserEnergy(required, consumeUserPercent, originEnergyLimit, originAvail)
            val fee = TxCodec.tronFee(energy, energyAvail, energyPrice, TRC20_BYTES, bwAvail, bandwidthPrice)
            notes += Txt.t(R.string.note_energy, required, energy, energyAvail, energyPrice)
            if (energy < required) notes += Txt.t(R.string.note_energy_shared, required - energy)
            // A transfer needing more than 100,000 energy adds the new-holder note.
            if (energy > 100_000) notes += Txt.t(R.string.note_new_holder)
            // Fee limit is 1.5x the estimated fee, clamped to a fixed range.
            val feeLimit = (fee * 3 / 2).coerceIn(10_000_000L, TxCodec.TRON_FEE_LIMIT_MAX)
            // The maximum fee is maxOf(fee, feeLimit). It never drops below the estimate, even
            // when the cap clamps feeLimit under it.
            PreparedTx(this, kind, from, to, amount, BigInteger.valueOf(fee),
                BigInteger.valueOf(maxOf(fee, feeLimit)), notes,
                tronFeeLimit = feeLimit, feeCapTooLow = TxCodec.tronFeeCapTooLow(fee))
        } else {
            // A response without an "address" field is taken to mean the recipient account does
            // not exist yet.
            val accountJson = JSONObject(client.post("wallet/getaccount",
                JSONObject().put("address", to).put("visible", true)))
            // A TRX transfer spends no energy, so only bandwidth for TRX_BYTES is priced.
            var fee = TxCodec.tronFee(0L, 0L, 0L, TRX_BYTES, bwAvail, bandwidthPrice)
            if (!accountJson.has("address")) {
                val est = (cp["getCreateNewAccountFeeInSystemContract"] ?: 1_000_000L) +
                    (cp["getCreateAccountFee"] ?: 100_000L)
                // The creation estimate replaces the bandwidth fee rather than adding to it. With
                // the default parameters it is 1,000,000 + 100,000 = 1,100,000, shown as 1.1 TRX.
                fee = est
                notes += Txt.t(R.string.note_activation, Codec.formatUnits(BigInteger.valueOf(est), nativeDecimals))
            }
            PreparedTx(this, kind, from, to, amount, BigInteger.valueOf(fee),
                BigInteger.valueOf(fee), notes)
        }
    }

    @Throws(ChainException::class, IOException::class, JSONException::class)
    override fun sign(client: ProxyClient, tx: PreparedTx, key: PrivateKey): SignedTx {
        // TronSigner receives the latest block along with the transaction and key. It returns the
        // signed JSON, the txid and an expiry.
        val block = JSONObject(client.post("${network.proxyPath}/wallet/getnowblock", "{}"))
        val s = TronSigner.sign(tx, block, key)
        return SignedTx(s.json, s.txid, s.expires)
    }

    override fun broadcast(client: ProxyClient, signed: SignedTx): String {
        val resp = client.post("${network.proxyPath}/wallet/broadcasttransaction", signed.raw)
        // A rejected broadcast throws a ChainException carrying the node's error text. On
        // acceptance, the txid computed at signing is returned rather than anything from the
        // response.
        if (!TxCodec.tronBroadcastAccepted(resp)) throw ChainException(Txt.t(R.string.err_broadcast, TxCodec.tronBroadcastError(resp)))
        return signed.txid
    }

    override fun isKnown(client: ProxyClient, txid: String): Boolean =
        TxCodec.tronTxKnown(client.post("wallet/gettransactionbyid", JSONObject().put("value", txid)))

    override fun txStatus(client: ProxyClient, txid: String): TxStatus {
        // Status comes from the transaction-info endpoint, while isKnown only checks the
        // transaction endpoint.
        val info = client.post("wallet/gettransactioninfobyid", JSONObject().put("value", txid))
        return TxCodec.parseTronTxInfo(info)
    }

    override fun fetchHistory(client: ProxyClient, address: String): List<TxRecord> {
        val base = "${network.proxyPath}/v1/accounts/$address"
        // Each listing fetches at most 30 confirmed entries. The TRC-20 listing is filtered to
        // this network's USDT contract.
        val trc20 = HistoryCodec.parseTronTrc20(client.get(
            "$base/transactions/trc20?limit=30&only_confirmed=true" +
                "&contract_address=${network.usdtContract}"), address)
        val trx = HistoryCodec.parseTronTrx(client.get(
            "$base/transactions?limit=30&only_confirmed=true"), address)
        // Both listings are merged as one list, with an empty second argument.
        return HistoryCodec.merge(trc20 + trx, emptyList())
    }

    /**
     * Fixed transaction sizes in bytes, used to price bandwidth for USDT and TRX transfers.
     */
    private const val TRC20_BYTES = 345L
    private const val TRX_BYTES = 270L
}
