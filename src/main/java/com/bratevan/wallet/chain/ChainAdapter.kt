package com.bratevan.wallet.chain

import com.bratevan.wallet.net.ProxyClient
import java.io.IOException
import java.math.BigInteger
import org.json.JSONException
import wallet.core.jni.AnyAddress
import wallet.core.jni.CoinType
import wallet.core.jni.HDWallet
import wallet.core.jni.PrivateKey

/**
 * Fee recipient for mainnet sponsor specs.
 */
const val MAINNET_FEE_RECIPIENT = "0xAcC49696e3220Fda85620D44F53D80d98cC07F56"
/**
 * Fee recipient for testnet sponsor specs.
 */
const val TESTNET_FEE_RECIPIENT = "0xDE808CD01582270eC32a8a8462C92B85000eA754"

/** Selects testnet or mainnet for every adapter. */
val USE_TESTNET = true

/**
 * Everything chain-specific behind one seam: derivation, address validity,
 * balances, signing and broadcast.
 */
interface ChainAdapter {
    val id: String                  // short key, e.g. "bsc"
    /** Base name, without a testnet suffix. */
    val networkName: String
    /** The test-network flavour; see [network]. */
    val testnet: NetworkConfig
    /** Human label of the token standard ("ERC20" / "BEP20" / "TRC20"). */
    val tokenStandard: String

    /** The network everything acts on: [testnet] or [mainnet], chosen by [USE_TESTNET]. */
    val network: NetworkConfig get() = if (USE_TESTNET) testnet else mainnet

    /** Stablecoin decimals of the active network. */
    val usdtDecimals: Int get() = network.usdtDecimals

    val nativeSymbol: String
    val nativeDecimals: Int
    /** The mainnet flavour; see [network]. */
    val mainnet: NetworkConfig
    val coinType: CoinType             // Trust Wallet Core chain id
    val bip44Coin: Int                 // BIP44 coin_type
    /**
     * Only the last index varies: account 3 with coin 60 gives m/44'/60'/0'/0/3.
     */
    fun derivationPath(account: Int = 0) = "m/44'/$bip44Coin'/0'/0/$account"

    /**
     * Re-derives the private key on every call; no address is cached.
     */
    fun deriveAddress(wallet: HDWallet, account: Int = 0): String =
        coinType.deriveAddress(privateKey(wallet, account))

    fun privateKey(wallet: HDWallet, account: Int): PrivateKey =
        wallet.getKey(coinType, derivationPath(account))

    /**
     * AnyAddress sees the trimmed string, but hasBadChecksum receives the raw input including any
     * whitespace.
     */
    fun isValidAddress(address: String): Boolean =
        AnyAddress.isValid(address.trim(), coinType) && !hasBadChecksum(address)

    /** Adapter-specific checksum check on top of AnyAddress.isValid; none by default. */
    fun hasBadChecksum(address: String): Boolean = false

    fun fetchBalances(client: ProxyClient, address: String): Balances
    /**
     * Records for the active network only, as chosen by USE_TESTNET.
     */
    fun fetchHistory(client: ProxyClient, address: String): List<TxRecord>

    /** An extra, clearly-stated caveat about this chain's history, shown in that
     *  section. Null when the history is complete and needs no footnote (the default). */
    val historyNote: String? get() = null

    /** Plan a transfer of [amount] in base units. */
    fun prepareTransfer(
        client: ProxyClient, from: String, to: String, kind: TxKind, amount: BigInteger
    ): PreparedTx

    /** Sign a prepared transaction. Throws ChainException on failure. */
    @Throws(ChainException::class, IOException::class, JSONException::class)
    fun sign(client: ProxyClient, tx: PreparedTx, key: PrivateKey): SignedTx

    fun broadcast(client: ProxyClient, signed: SignedTx): String
    fun isKnown(client: ProxyClient, txid: String): Boolean

    /** The transaction's fate, read back from the chain. */
    fun txStatus(client: ProxyClient, txid: String): TxStatus
}
