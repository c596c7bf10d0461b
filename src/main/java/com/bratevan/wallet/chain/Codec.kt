package com.bratevan.wallet.chain

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import java.math.BigDecimal
import java.math.BigInteger
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/** Shared encodings: ABI words, JSON-RPC batch replies, TRON base58 addresses, unit formatting. */
object Codec {
    private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    /** A 20-byte hex address (no 0x) as one 32-byte ABI word: 64 lowercase hex digits. */
    fun abiAddress(hex20: String): String = hex20.lowercase().padStart(64, '0')

    /** JSON-RPC batch reply → result text by id (null result = null). An error entry throws with its message. */
    fun parseRpcBatch(body: String): Map<Int, String?> {
        val arr = JSONArray(body)
        val out = HashMap<Int, String?>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            o.optJSONObject("error")?.let { throw ChainException(Txt.t(R.string.err_node, it.optString("message"))) }
            out[o.getInt("id")] = if (o.isNull("result")) null else o.get("result").toString()
        }
        return out
    }

    /** Hex quantity ("0x1a", "0x" = 0) → non-negative integer. */
    fun hexToUint(hex: String): BigInteger {
        val h = hex.trim().removePrefix("0x").removePrefix("0X")
        return if (h.isEmpty()) BigInteger.ZERO else BigInteger(h, 16)
    }

    /** Base58check TRON address → its 20-byte hex body (40 hex, no 41 prefix). */
    fun tronToHex20(base58: String): String {
        var n = BigInteger.ZERO
        for (c in base58.trim()) {
            val d = ALPHABET.indexOf(c)
            if (d < 0) throw ChainException(Txt.t(R.string.addr_bad))
            n = n.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(d.toLong()))
        }
        val raw = n.toByteArray().dropWhile { it == 0.toByte() }.toByteArray()
        val sha = MessageDigest.getInstance("SHA-256")
        if (raw.size != 25 || raw[0] != 0x41.toByte() ||
            !sha.digest(sha.digest(raw.copyOf(21))).copyOf(4).contentEquals(raw.copyOfRange(21, 25))
        ) throw ChainException(Txt.t(R.string.addr_bad))
        return Hex.encode(raw.copyOfRange(1, 21))
    }

    /** 41-prefixed TRON hex address → base58check. */
    fun hex41ToTron(hex41: String): String {
        val payload = Hex.decode(hex41)
        val sha = MessageDigest.getInstance("SHA-256")
        var n = BigInteger(1, payload + sha.digest(sha.digest(payload)).copyOf(4))
        val sb = StringBuilder()
        val b58 = BigInteger.valueOf(58)
        while (n.signum() > 0) { val qr = n.divideAndRemainder(b58); sb.append(ALPHABET[qr[1].toInt()]); n = qr[0] }
        return sb.reverse().toString()
    }

    /** getaccount reply → TRX balance in sun; an account not yet on chain has none (0). */
    fun parseTronAccountBalance(body: String): BigInteger = BigInteger.valueOf(JSONObject(body).optLong("balance", 0L))

    /** triggerconstantcontract reply → the uint in constant_result[0]. */
    fun parseTronConstantResult(body: String): BigInteger {
        val hex = JSONObject(body).optJSONArray("constant_result")?.optString(0).orEmpty()
        if (hex.isEmpty()) throw ChainException(Txt.t(R.string.err_contract_call))
        return hexToUint(hex)
    }

    /** Base units → plain decimal text without trailing zeros, e.g. (1100000, 6) → "1.1". */
    fun formatUnits(v: BigInteger, decimals: Int): String =
        BigDecimal(v, decimals).stripTrailingZeros().toPlainString()

    /** "1234567.5" → "1,234,567.5". */
    fun groupThousands(s: String): String {
        val sign = if (s.startsWith("-")) "-" else ""
        val int = s.removePrefix("-").substringBefore('.')
        val frac = s.substringAfter('.', "")
        return sign + int.reversed().chunked(3).joinToString(",").reversed() + if (frac.isEmpty()) "" else ".$frac"
    }
}
