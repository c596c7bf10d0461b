package com.bratevan.wallet.chain

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.net.ProxyClient
import java.math.BigInteger
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import wallet.core.jni.Curve
import wallet.core.jni.PrivateKey

/**
 * Sponsored TRON USDT: the main TRC-20 transfer plus, unless the sender is the
 * fee recipient itself, a USDT fee transfer to the sponsor. Both are signed
 * locally over the built raw_data and submitted through the proxy.
 * Energy rental is the alternative: a TRX payment to the fee recipient plus the main.
 */
object TronSponsor {
    const val EXPIRY_MS = 600_000L
    /** Energy fee limit for the sponsored TRC-20 transfers. */
    const val FEE_LIMIT = 30_000_000L
    /**
     * The submit waits up to 120 s.
     */
    private const val SUBMIT_TIMEOUT_MS = 120_000
    private const val QUOTE_PATH = "/tron-sponsor/quote"
    private const val SUBMIT_PATH = "/tron-sponsor/submit"
    private const val RENT_QUOTE_PATH = "/tron-rent/quote"
    private const val RENT_SUBMIT_PATH = "/tron-rent/submit"
    // Client-side ceiling on the rent fee total, checked in checkRent.
    val RENT_MAX_SUN = BigInteger.valueOf(20_000_000L)

    class Signed(val feeTx: JSONObject?, val mainTx: JSONObject, val feeId: String?, val mainId: String, val expires: Long)
    /** success is null while the main is still pending. */
    class Result(val feeId: String, val mainId: String, val success: Boolean?)

    /** A quote for this exact (from,to,amount), or null. */
    fun quote(
        client: ProxyClient, spec: SponsorSpec, from: String, to: String, amount: BigInteger,
    ): FeeQuote? = try {
        FeeQuote.parse(
            client.post(
                QUOTE_PATH,
                JSONObject().put("network", spec.name).put("from", from).put("to", to)
                    .put("amount", amount.toString()).toString(),
            ),
        )
    } catch (_: ChainException) {
        // Every quote failure collapses to null, meaning no sponsored quote.
        null
    } catch (_: SponsorException) {
        null
    } catch (_: JSONException) {
        null
    }

    /** True when the quote flags that the recipient needs activation. */
    fun needsActivation(q: FeeQuote): Boolean = q.json.optBoolean("activate", false)

    /** True when the sender is the sponsor's fee recipient itself. */
    fun isOwner(spec: SponsorSpec, from: String): Boolean = from == spec.feeRecipient

    /** Sanity-check the quote against what WE intend. Owner transfers carry no fee. */
    fun check(q: FeeQuote, spec: SponsorSpec, from: String, to: String, amount: BigInteger) {
        when {
            q.network != spec.name -> throw SponsorException("network")
            q.from != from || q.to != to -> throw SponsorException("address")
            q.amount != amount -> throw SponsorException("amount")
            q.feeRecipient != spec.feeRecipient -> throw SponsorException("fee recipient")
            // The `when` stops at the first match, so an owner send skips the maxTotal bound and
            // must instead quote a total of exactly zero.
            isOwner(spec, from) -> if (q.total.signum() != 0) throw SponsorException("fee")
            // A non-owner total must be positive and at most spec.maxTotal. A zero fee is rejected
            // here.
            q.total.signum() <= 0 || q.total.compareTo(spec.maxTotal) > 0 -> throw SponsorException("fee")
        }
        // the disclosed `fee` must match the quoted total
        if (q.json.optString("fee") != q.total.toString()) throw SponsorException("fee")
    }

    /**
     * Both signed raws + their TXIDs: the main transfer and, unless the sender is
     * the fee recipient, the fee transfer. Both reference the current block and
     * expire [EXPIRY_MS] after its timestamp.
     */
    fun sign(
        client: ProxyClient, network: NetworkConfig, spec: SponsorSpec, q: FeeQuote, key: PrivateKey,
    ): Signed {
        val refBlock = JSONObject(client.post("${network.proxyPath}/wallet/getnowblock", "{}"))
        val raw = refBlock.getJSONObject("block_header").getJSONObject("raw_data")
        val ref = TronRaw.Ref.fromBlock(refBlock.getString("blockID"), raw.getLong("number"))
        // Expiry counts from the reference block's timestamp, not the device clock. With
        // EXPIRY_MS, a block at T expires at T + 600,000 ms (10 minutes).
        val expires = raw.getLong("timestamp") + EXPIRY_MS
        val now = System.currentTimeMillis()
        // "41" plus the 20-byte hex forms the 21-byte TRON hex address that raw_data expects.
        val owner = "41" + Codec.tronToHex20(q.from)
        val contract = "41" + Codec.tronToHex20(network.usdtContract)

        // feeTx is null for an owner send.
        val main = signOne(owner, contract, ref, expires, key, q.to, q.amount, now + 1)
        // The owner path returns before any fee tx is signed, so feeId is also null.
        if (isOwner(spec, q.from)) return Signed(null, main.first, null, main.second, expires)
        val fee = signOne(owner, contract, ref, expires, key, spec.feeRecipient, q.total, now)
        return Signed(fee.first, main.first, fee.second, main.second, expires)
    }

    private fun signOne(
        owner: String, contract: String, ref: TronRaw.Ref, expires: Long,
        key: PrivateKey, to: String, amount: BigInteger, ts: Long,
    ): Pair<JSONObject, String> {
        val toHx = "41" + Codec.tronToHex20(to)
        val raw = TronRaw.trc20Transfer(owner, contract, toHx, amount, ref, expires, ts, FEE_LIMIT)
        val digest = MessageDigest.getInstance("SHA-256").digest(raw)
        val sig = key.sign(digest, Curve.SECP256K1) ?: throw ChainException(Txt.t(R.string.err_sign, "secp256k1"))
        // Anything but a 65-byte signature is refused before a txID is built.
        if (sig.size != 65) throw ChainException(Txt.t(R.string.err_sign, "signature"))
        // The txID is the SHA-256 of raw_data, the same digest that was signed, so both come from
        // one hash.
        val txid = TxCodec.bytesToHex(digest)
        return JSONObject()
            .put("raw_data_hex", TxCodec.bytesToHex(raw))
            .put("signature", JSONArray().put(TxCodec.bytesToHex(sig)))
            .put("txID", txid) to txid
    }

    /**
     * POST to the quote-bound submit. A proxy rejection throws a [ChainException]
     * with a generic reason; a reply without `ok` throws [NetworkUncertainException].
     */
    fun submit(client: ProxyClient, q: FeeQuote, feeTx: JSONObject?, mainTx: JSONObject): Result {
        // The quote JSON is sent back whole, binding the submit to that quote.
        val body = JSONObject().put("quote", q.json).put("mainTx", mainTx)
        if (feeTx != null) body.put("feeTx", feeTx)
        val text = try {
            client.postLong(SUBMIT_PATH, body.toString(), SUBMIT_TIMEOUT_MS)
        } catch (e: HttpRejectedException) {
            // The rejection body may not be JSON. A parse failure gives an empty code, which
            // reasonKey maps to busy.
            val code = runCatching { JSONObject(e.body).optString("error") }.getOrNull().orEmpty()
            throw ChainException(Txt.t(R.string.tron_sponsor_rejected, reason(code, e.code)))
        }
        val j = JSONObject(text)
        // A reply without `ok` throws NetworkUncertainException, not ChainException, so the caller
        // cannot treat it as a plain rejection.
        if (!j.optBoolean("ok")) throw NetworkUncertainException(j.optString("error", "unknown"))
        // success stays null while the main is pending.
        val success = if (j.optBoolean("pending")) null else j.optBoolean("success")
        return Result(j.optString("feeTxId"), j.optString("mainTxId"), success)
    }

    // ── Energy rental ─────────────────────────────────────────────────────────

    class RentOffer(val quote: FeeQuote, val burnSun: BigInteger, val bandwidthSun: BigInteger) {
        /** Total TRX the wallet spends: disclosed `fee` + bandwidth burn. */
        val trxNeeded: BigInteger get() = quote.total.add(bandwidthSun)
        /**
         * This is clamped at zero. For example, burn 27,000,000, fee 8,000,000 and bandwidth
         * 345,000 give trxNeeded 8,345,000 and saved 18,655,000. A burn of 0 gives saved 0.
         */
        val saved: BigInteger get() = burnSun.subtract(trxNeeded).max(BigInteger.ZERO)
    }

    /** Rent offer with the burn it avoids, or null: unreachable service, a bad reply,
     *  or a quote that is not of kind `rent`. */
    fun rentQuote(
        client: ProxyClient, spec: SponsorSpec, from: String, to: String, amount: BigInteger,
    ): RentOffer? = try {
        val body = JSONObject().put("network", spec.name).put("from", from).put("to", to)
            .put("amount", amount.toString()).toString()
        val json = client.post(RENT_QUOTE_PATH, body)
        val q = FeeQuote.parse(json)
        // Any kind other than `rent` yields no offer, even when the quote parses.
        if (q.json.optString("kind") != "rent") null else {
            val info = JSONObject(json).optJSONObject("info")
            // A missing info object or field counts as 0. A non-numeric value throws
            // NumberFormatException and the offer becomes null.
            val burn = info?.optString("burnSun").orEmpty().ifEmpty { "0" }
            val bandwidth = info?.optString("bandwidthSun").orEmpty().ifEmpty { "0" }
            RentOffer(q, BigInteger(burn), BigInteger(bandwidth))
        }
    } catch (_: ChainException) {
        null
    } catch (_: SponsorException) {
        null
    } catch (_: JSONException) {
        null
    } catch (_: NumberFormatException) {
        null
    }

    /** Cross-check a rent quote against the intended transfer; the fee total must be
     * positive and at most [RENT_MAX_SUN]. */
    fun checkRent(
        q: FeeQuote, spec: SponsorSpec, from: String, to: String, amount: BigInteger,
    ) {
        when {
            // A quote of the wrong kind is reported under the same "network" reason.
            q.json.optString("kind") != "rent" -> throw SponsorException("network")
            q.network != spec.name -> throw SponsorException("network")
            q.from != from || q.to != to -> throw SponsorException("address")
            q.amount != amount -> throw SponsorException("amount")
            q.feeRecipient != spec.feeRecipient -> throw SponsorException("fee recipient")
            q.total.signum() <= 0 || q.total.compareTo(RENT_MAX_SUN) > 0 -> throw SponsorException("fee")
        }
    }

    /** The signed TRX payment to the fee recipient and the signed USDT main transfer
     * (with [mainFeeLimit]) + their TXIDs. */
    fun signRent(
        client: ProxyClient, network: NetworkConfig, spec: SponsorSpec, q: FeeQuote, key: PrivateKey,
        mainFeeLimit: Long,
    ): RentSigned {
        val refBlock = JSONObject(client.post("${network.proxyPath}/wallet/getnowblock", "{}"))
        val raw = refBlock.getJSONObject("block_header").getJSONObject("raw_data")
        val ref = TronRaw.Ref.fromBlock(refBlock.getString("blockID"), raw.getLong("number"))
        val expires = raw.getLong("timestamp") + EXPIRY_MS
        val now = System.currentTimeMillis()
        val owner = "41" + Codec.tronToHex20(q.from)
        // checkRent must run first. It caps q.total at RENT_MAX_SUN (20,000,000 sun), so toLong()
        // is exact here; a larger total would not be checked by this method.
        val pay = signRaw(key, TronRaw.trxTransfer(owner, "41" + Codec.tronToHex20(spec.feeRecipient), q.total.toLong(), ref, expires, now))
        val contract = "41" + Codec.tronToHex20(network.usdtContract)
        // The main is 1 ms after the TRX payment, with the same ref block and expiry.
        val main = signRaw(key, TronRaw.trc20Transfer(owner, contract, "41" + Codec.tronToHex20(q.to), q.amount, ref, expires, now + 1, mainFeeLimit))
        return RentSigned(pay.first, main.first, pay.second, main.second)
    }

    private fun signRaw(key: PrivateKey, bytes: ByteArray): Pair<JSONObject, String> {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        val sig = key.sign(digest, Curve.SECP256K1) ?: throw ChainException(Txt.t(R.string.err_sign, "secp256k1"))
        if (sig.size != 65) throw ChainException(Txt.t(R.string.err_sign, "signature"))
        val txid = TxCodec.bytesToHex(digest)
        return JSONObject().put("raw_data_hex", TxCodec.bytesToHex(bytes))
            .put("signature", JSONArray().put(TxCodec.bytesToHex(sig))).put("txID", txid) to txid
    }

    /** The rent submit. A proxy rejection throws a [ChainException] with a generic
     * reason; a reply without `ok` throws [NetworkUncertainException]. */
    fun submitRent(client: ProxyClient, q: FeeQuote, payTx: JSONObject, mainTx: JSONObject): Result {
        val body = JSONObject().put("quote", q.json).put("payTx", payTx).put("mainTx", mainTx)
        val text = try {
            client.postLong(RENT_SUBMIT_PATH, body.toString(), SUBMIT_TIMEOUT_MS)
        } catch (e: HttpRejectedException) {
            val code = runCatching { JSONObject(e.body).optString("error") }.getOrNull().orEmpty()
            throw ChainException(Txt.t(R.string.tron_rent_rejected, reason(code, e.code)))
        }
        val j = JSONObject(text)
        if (!j.optBoolean("ok")) throw NetworkUncertainException(j.optString("error", "unknown"))
        // success stays null while the main is pending.
        val success = if (j.optBoolean("pending")) null else j.optBoolean("success")
        return Result(j.optString("payTxId"), j.optString("mainTxId"), success)
    }

    class RentSigned(val payTx: JSONObject, val mainTx: JSONObject, val payId: String, val mainId: String)

    /** Persist a rent send: quote + BOTH signed txs. */
    fun encodeRentRaw(q: FeeQuote, s: RentSigned): String =
        "tr:" + JSONObject().put("quote", q.json).put("payTx", s.payTx).put("mainTx", s.mainTx)

    class SavedRent(val quote: FeeQuote, val payTx: JSONObject, val mainTx: JSONObject)

    fun decodeRentRaw(raw: String?): SavedRent? = runCatching {
        /**
         * The "tr:" prefix keeps rent records apart from "ts:" sponsor records. Any other string,
         * or malformed JSON, decodes to null.
         */
        if (raw == null || !raw.startsWith("tr:")) return@runCatching null
        val j = JSONObject(raw.removePrefix("tr:"))
        SavedRent(FeeQuote(j.getJSONObject("quote")), j.getJSONObject("payTx"), j.getJSONObject("mainTx"))
    }.getOrNull()

    /** Persist a sponsored send: quote, main tx and the fee tx when there is one. */
    fun encodeRaw(q: FeeQuote, s: Signed): String {
        val j = JSONObject().put("quote", q.json).put("mainTx", s.mainTx)
        if (s.feeTx != null) j.put("feeTx", s.feeTx)
        return "ts:$j"
    }

    class Saved(val quote: FeeQuote, val feeTx: JSONObject?, val mainTx: JSONObject)

    fun decodeRaw(raw: String?): Saved? = runCatching {
        if (raw == null || !raw.startsWith("ts:")) return@runCatching null
        val j = JSONObject(raw.removePrefix("ts:"))
        /**
         * feeTx is optional because owner sends store none.
         */
        Saved(FeeQuote(j.getJSONObject("quote")), j.optJSONObject("feeTx"), j.getJSONObject("mainTx"))
    }.getOrNull()

    /** Resource id for a rejection reason; shared by the sponsor and the energy-rental
     * submit, so the proxy's error text is never shown verbatim. */
    internal fun reasonKey(code: String, http: Int): Int = when {
        // Order matters. These prefix and suffix tests run before the HTTP-status rule, so a known
        // service code maps to its own line whatever the status.
        code.startsWith("insufficient") -> R.string.tron_reason_balance
        code == "quote expired" -> R.string.tron_reason_quote
        // service internals → generic line, never verbatim
        code.endsWith(" failed") || code.endsWith("unavailable") || code.endsWith("too expensive") ||
            code.startsWith("rent not") || code.startsWith("energy not") ||
            code == "account not activated" -> R.string.tron_reason_busy
        // A non-empty code with a status below 409 means the request itself was refused and the
        // user should check it. At 409 and above, or with an empty code, the reply falls through
        // to busy.
        code.isNotEmpty() && http < 409 -> R.string.tron_reason_check // our input was wrong
        else -> R.string.tron_reason_busy // transient / unknown
    }

    private fun reason(code: String, http: Int): String =
        Txt.t(reasonKey(code, http))
}
