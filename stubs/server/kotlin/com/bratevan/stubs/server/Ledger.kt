// Stand-in for the blockchains behind the wallet's backend (BNB Smart Chain, Ethereum and TRON, test and main
// networks), written for this project: accounts with native and USDT balances, accepted transactions and the
// blocks that confirm them, held in memory and seeded from a JSON file.
package com.bratevan.stubs.server

import java.math.BigDecimal
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.google.protobuf.ByteString
import org.json.JSONObject
import org.web3j.crypto.Hash
import org.web3j.utils.Numeric
import stubs.tron.TronChain

/** One network's fixed facts: its USDT contract, gas price (EVM) and the sponsor's fee recipient. */
class Net(
    val name: String, val tron: Boolean, val chainId: Long, val usdt: String, val usdtDecimals: Int,
    val symbol: String, val gasPrice: BigInteger, val feeRecipient: String?,
)

private fun gwei(n: Long) = BigInteger.valueOf(n).multiply(BigInteger.TEN.pow(9))

val NETS = listOf(
    Net("bsc-testnet", false, 97, "0x337610d27c682e347c9cd60bd4b3b107c9d34ddd", 18, "BNB", gwei(1),
        "0xde808cd01582270ec32a8a8462c92b85000ea754"),
    Net("bsc-mainnet", false, 56, "0x55d398326f99059ff775485246999027b3197955", 18, "BNB", gwei(1),
        "0xacc49696e3220fda85620d44f53d80d98cc07f56"),
    Net("eth-sepolia", false, 11155111, "0xaa8e23fb1079ea71e0a56f48a2aa51851d8433d0", 6, "ETH", gwei(2), null),
    Net("eth-mainnet", false, 1, "0xdac17f958d2ee523a2206206994597c13d831ec7", 6, "ETH", gwei(2), null),
    Net("tron-nile", true, 0, "TXYZopYRdj2D9XRtbG411XZZ3kM5VkAeBf", 6, "TRX", BigInteger.ZERO,
        "TYzA7gcQeKKk14CRfPEDtVcsRiEVv44AdJ"),
    Net("tron-mainnet", true, 0, "TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t", 6, "TRX", BigInteger.ZERO,
        "TQe3Wh71e5Yb2yDweMU9EhBaLZEhDQVEA7"),
)

class Account(var native: BigInteger = BigInteger.ZERO, var usdt: BigInteger = BigInteger.ZERO) {
    var nonce = 0L
    /** TRON: the account exists on chain; energy and bandwidth delegated to it; free bandwidth used today. */
    var activated = false
    var energy = 0L
    var net = 0L
    var freeNetUsed = 0L
    var freeNetDay = 0L
    /** EVM: the EIP-7702 delegate and the ERC-4337 account nonce. */
    var delegate: String? = null
    var aaNonce = 0L
}

/** A coin ([token] false) or USDT movement a transaction made. */
class Transfer(val token: Boolean, val from: String, val to: String, val amount: BigInteger)

/** An accepted transaction: [result] "SUCCESS" or the failure; [data] the chain's own fields; [block] null while pending. */
class Tx(
    val id: String, val from: String, val to: String, val transfers: List<Transfer>, val fee: BigInteger,
    val result: String, val data: JSONObject, val extra: JSONObject = JSONObject(),
) {
    var block: Block? = null
    val ok get() = result == "SUCCESS"
}

class Block(val number: Long, val time: Long, val id: ByteArray, val txs: List<Tx>, val header: JSONObject)

class Chain(val net: Net) {
    val accounts = HashMap<String, Account>()
    val txs = HashMap<String, Tx>()
    val blocks = ArrayList<Block>()
    private val pending = ArrayList<Tx>()

    fun peek(address: String): Account? = accounts[address]
    fun account(address: String): Account = accounts.getOrPut(address) { Account() }
    fun head(): Block = blocks.last()

    /** Moves the amounts (balances were checked by the caller); TRX received activates a TRON account. */
    fun move(t: Transfer) {
        val from = account(t.from)
        val to = account(t.to)
        // Neither balance is checked here, so an amount larger than the sender holds drives its
        // balance negative in this stub, where a real chain would reject the transaction.
        if (t.token) { from.usdt -= t.amount; to.usdt += t.amount } else {
            from.native -= t.amount; to.native += t.amount
            if (net.tron) to.activated = true
        }
    }

    fun accept(tx: Tx): Tx { txs[tx.id] = tx; pending += tx; return tx }

    /** Seals the pending transactions into the next block. */
    fun seal(now: Long) {
        val number = if (blocks.isEmpty()) 0L else head().number + 1
        val parent = if (blocks.isEmpty()) ByteArray(32) else head().id
        val ids = pending.joinToString("") { it.id.removePrefix("0x") }
        val header = JSONObject()
        val id = if (net.tron) {
            // The txTrieRoot is the sha256 of the pending transaction ids joined together, not the
            // Merkle root over the transactions that TRON computes, so it will not equal a TRON
            // node's root for the same transactions.
            val root = if (pending.isEmpty()) ByteArray(32) else sha256(Numeric.hexStringToByteArray(ids))
            // Every block names the one fixed WITNESS and carries no witness signature, unlike
            // TRON, where the scheduled witness signs each block it produces.
            val raw = TronChain.BlockHeader.raw.newBuilder().setTimestamp(now).setTxTrieRoot(ByteString.copyFrom(root))
                .setParentHash(ByteString.copyFrom(parent)).setNumber(number)
                .setWitnessAddress(ByteString.copyFrom(Numeric.hexStringToByteArray(WITNESS))).setVersion(31).build()
            header.put("number", number).put("txTrieRoot", hex(root)).put("witness_address", WITNESS)
                .put("parentHash", hex(parent)).put("version", 31).put("timestamp", now)
            // A TRON block id is the header's sha256 with the block number in its first 8 bytes.
            sha256(raw.toByteArray()).also { System.arraycopy(Numeric.toBytesPadded(BigInteger.valueOf(number), 8), 0, it, 0, 8) }
        } else {
            // The EVM block id is keccak over the parent id, the 8-byte number, the 8-byte
            // timestamp and the transaction ids. It is not the keccak of the RLP-encoded header as
            // on Ethereum and BNB Smart Chain.
            Hash.sha3(parent + Numeric.toBytesPadded(BigInteger.valueOf(number), 8) +
                Numeric.toBytesPadded(BigInteger.valueOf(now), 8) + Numeric.hexStringToByteArray(ids))
        }
        val b = Block(number, now, id, pending.toList(), header)
        pending.forEach { it.block = b }
        pending.clear()
        blocks += b
    }

    /** Every mined transaction, newest first. */
    fun mined(): Sequence<Tx> = blocks.asReversed().asSequence().flatMap { it.txs.asReversed() }

    companion object {
        const val WITNESS = "41a0e8b1d5c5b1e4d1a2b3c4d5e6f708192a3b4c5d"
    }
}

/**
 * Every network's chain, seeded from [seed] (`accounts`: network -> address -> {native, usdt} in base units;
 * `prices`: symbol -> USDT), and a block sealed on each of them every [blockMs]. Callers lock on the ledger.
 */
class Ledger(seed: JSONObject, private val blockMs: Long) {
    val chains: Map<String, Chain> = NETS.associate { it.name to Chain(it) }
    val prices: JSONObject = seed.optJSONObject("prices") ?: JSONObject().put("TRX", "0.12").put("BNB", "600").put("ETH", "3000")
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-blocks").apply { isDaemon = true } }

    init {
        val accounts = seed.optJSONObject("accounts") ?: JSONObject()
        val now = System.currentTimeMillis()
        for (c in chains.values) {
            val list = accounts.optJSONObject(c.net.name)
            list?.keys()?.forEach { address ->
                val a = list.getJSONObject(address)
                require(!c.net.tron || Base58.decode(address) != null) { "bad TRON address $address" }
                c.account(if (c.net.tron) address else address.lowercase()).apply {
                    native = BigInteger(a.optString("native", "0")); usdt = BigInteger(a.optString("usdt", "0")); activated = true
                }
            }
            c.seal(now)
        }
    }

    fun start() {
        // Every chain seals at the same instant on one fixed interval, whereas TRON, Ethereum and
        // BNB Smart Chain each produce blocks at their own pace.
        timer.scheduleAtFixedRate({
            synchronized(this) { val now = System.currentTimeMillis(); chains.values.forEach { it.seal(now) } }
        }, blockMs, blockMs, TimeUnit.MILLISECONDS)
    }

    fun stop() { timer.shutdownNow() }

    /** USDT per coin of [symbol]. */
    fun price(symbol: String) = BigDecimal(prices.getString(symbol))
}

fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)
fun hex(b: ByteArray): String = Numeric.toHexStringNoPrefix(b)

/** TRON base58check addresses (0x41 + 20 bytes) to and from their 21 raw bytes. */
object Base58 {
    private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    fun encode(raw21: ByteArray): String {
        var n = BigInteger(1, raw21 + sha256(sha256(raw21)).copyOf(4))
        val sb = StringBuilder()
        while (n.signum() > 0) { val qr = n.divideAndRemainder(BigInteger.valueOf(58)); sb.append(ALPHABET[qr[1].toInt()]); n = qr[0] }
        return sb.reverse().toString()
    }

    /** The 21 raw bytes, or null unless [s] is a valid TRON address. */
    fun decode(s: String): ByteArray? {
        var n = BigInteger.ZERO
        for (c in s) {
            val d = ALPHABET.indexOf(c).takeIf { it >= 0 } ?: return null
            n = n.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(d.toLong()))
        }
        val raw = Numeric.toBytesPadded(n, 25)
        if (n.bitLength() > 200 || raw[0] != 0x41.toByte()) return null
        return raw.copyOf(21).takeIf { sha256(sha256(it)).copyOf(4).contentEquals(raw.copyOfRange(21, 25)) }
    }

    /** A TRON address given as base58 or as 41-prefixed hex, in base58; null when invalid. */
    fun tron(s: String): String? =
        if (s.length == 42 && s.startsWith("41")) runCatching { encode(Numeric.hexStringToByteArray(s)) }.getOrNull()
        else s.takeIf { decode(it) != null }

    fun hex41(base58: String): String = hex(decode(base58)!!)
}
