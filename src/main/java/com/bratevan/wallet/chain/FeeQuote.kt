package com.bratevan.wallet.chain

import java.math.BigInteger

import org.json.JSONObject

/**
 * One sponsor fee quote. Amounts are token **minor units** as decimal strings
 * (exact), read as [BigInteger].
 */
class FeeQuote(val json: JSONObject) {
    val network: String get() = json.getString("network")
    val from: String get() = json.getString("from")
    val to: String get() = json.getString("to")
    val amount: BigInteger get() = BigInteger(json.getString("amount"))
    val networkFee: BigInteger get() = BigInteger(json.getString("networkFee"))
    val serviceFee: BigInteger get() = BigInteger(json.getString("serviceFee"))
    val total: BigInteger get() = BigInteger(json.getString("total"))
    val feeRecipient: String get() = json.getString("feeRecipient")
    val expiresAt: Long get() = json.getLong("expiresAt")   // epoch ms

    /**
     * Integer division truncates, so 1999 ms left gives 1, and an expired quote gives 0.
     */
    fun secondsLeft(now: Long): Long = maxOf(0L, (expiresAt - now) / 1000)

    companion object {
        /**
         * Strict parse — any missing field or an internally inconsistent quote
         * (total != networkFee + serviceFee) → one fixed error.
         */
        fun parse(body: String): FeeQuote {
            val o = runCatching { JSONObject(body) }.getOrNull() ?: throw SponsorException("bad quote")
            if (!o.optBoolean("ok")) throw SponsorException(o.optString("error", "quote failed"))
            val q = o.optJSONObject("quote") ?: throw SponsorException("bad quote")
            val f = FeeQuote(q)
            try {
                // The getters parse lazily, so each field is read once here to make a missing or
                // malformed value fail now with the fixed error rather than later.
                f.amount; f.networkFee; f.serviceFee; f.total
                f.feeRecipient; f.expiresAt; f.to; f.from
            } catch (e: Throwable) {
                throw SponsorException("bad quote")
            }
            // The check is exact BigInteger arithmetic, e.g. networkFee 300 plus serviceFee 200
            // must give total 500.
            if (f.total != f.networkFee + f.serviceFee) throw SponsorException("bad quote")
            return f
        }
    }
}
