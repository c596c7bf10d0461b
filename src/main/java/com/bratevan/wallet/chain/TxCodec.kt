package com.bratevan.wallet.chain

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Locale
import org.json.JSONObject

object TxCodec {
    /** Desimaalimuotoinen summa (esim. "12.34") → perusyksiköt. null = virheellinen syöte. */
    fun parseUnits(input: String, decimals: Int): BigInteger? {
        // Commas are dropped as grouping separators, so "1,234.5" with 6 decimals gives
        // 1234500000, and "1,5" reads as 15.
        val t = input.trim().replace(",", "")
        // The regex also accepts "" and ".", so those two are rejected here explicitly.
        if (!t.matches(Regex("^\\d*\\.?\\d*$")) || t.isEmpty() || t == ".") return null
        val bd = BigDecimal(t)
        if (bd.signum() <= 0) return null
        if (bd.stripTrailingZeros().scale() > decimals) return null  // enemmän desimaaleja kuin token tukee
        // The scale check above means the shift always leaves no fraction, so this exact
        // conversion does not throw.
        return bd.movePointRight(decimals).toBigIntegerExact()
    }

    /** Minimitavut, nolla = tyhjä tavujono. */
    fun minimalBytes(v: BigInteger): ByteArray {
        require(v.signum() >= 0)
        if (v.signum() == 0) return ByteArray(0)
        val b = v.toByteArray()
        // Drops the leading zero sign byte: 255 encodes as [0x00, 0xFF] and returns [0xFF].
        return if (b[0].toInt() == 0) b.copyOfRange(1, b.size) else b
    }

    // ---- Hex ----
    fun hexToBytes(hex: String): ByteArray {
        val h = hex.removePrefix("0x")
        require(h.length % 2 == 0) { "odd hex length" }
        return ByteArray(h.length / 2) { h.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /**
     * Locale.ROOT keeps the digits ASCII on any device locale. Output is lowercase with no 0x
     * prefix.
     */
    fun bytesToHex(b: ByteArray): String = b.joinToString("") { "%02x".format(Locale.ROOT, it) }

    /** ABI uint256 → 32 tavua hexinä (ilman 0x). */
    fun uint256(v: BigInteger): String = v.toString(16).padStart(64, '0')

    // ---- ERC-20 transfer(to, amount) -kutsun data ----
    fun transferData(toHex20: String, amount: BigInteger): String =
        "a9059cbb" + Codec.abiAddress(toHex20) + uint256(amount)

    // ---- Receipt-tila ----
    /** Receipt-tuloksen merkkijono (tyhjä tai "null" = ei vielä). */
    fun parseEvmReceipt(result: String): TxStatus {
        if (result.isBlank() || result == "null") return TxStatus.Pending
        val o = JSONObject(result)
        // Missing gas fields count as zero, so the fee can come out as 0.
        val gasUsed = Codec.hexToUint(o.optString("gasUsed", "0x0"))
        val price = Codec.hexToUint(o.optString("effectiveGasPrice", "0x0"))
        val fee = gasUsed.multiply(price)
        // Any status other than "0x1", including a missing one, is reported as Failed.
        return if (o.optString("status") == "0x1") TxStatus.Success(fee)
        else TxStatus.Failed(fee, Txt.t(R.string.err_contract_exec))
    }

    // ---- TRON ----
    /** Fee-katto sunneina. */
    const val TRON_FEE_LIMIT_MAX: Long = 150_000_000L

    /**
     * True when the fee exceeds the cap, not when it falls below it.
     */
    fun tronFeeCapTooLow(feeSun: Long): Boolean = feeSun > TRON_FEE_LIMIT_MAX

    /** Saldolta vaadittava määrä: TRONissa odotettu fee, muuten maksimifee;
     *  natiivisiirrossa lisäksi itse summa. */
    fun feeNeeded(kind: TxKind, amount: BigInteger, feeExpected: BigInteger,
                  feeMax: BigInteger, isTron: Boolean): BigInteger = when {
        // A token transfer needs only the fee from the native balance. A native transfer also
        // needs the amount.
        kind == TxKind.NATIVE -> amount.add(if (isTron) feeExpected else feeMax)
        isTron -> feeExpected
        else -> feeMax
    }

    /** Kertooko noden virheviesti, että transaktio on jo tunnettu. */
    fun evmAlreadyKnown(message: String?): Boolean {
        // A null message gives false. The matching ignores case.
        val m = (message ?: "").lowercase()
        return "already known" in m || "known transaction" in m ||
            "alreadyknown" in m || "already imported" in m
    }

    /** Lähetys hyväksytty: result = true tai transaktio on jo nodessa (DUP_TRANSACTION_ERROR). */
    fun tronBroadcastAccepted(body: String): Boolean {
        val o = JSONObject(body)
        return o.optBoolean("result") || o.optString("code") == "DUP_TRANSACTION_ERROR"
    }

    /** Lähetyksen paluu → koodi ja viesti (hex-purettuna, jos mahdollista). */
    fun tronBroadcastError(body: String): String {
        val o = JSONObject(body)
        val m = o.optString("message")
        // Falls back to the raw message when it is not valid hex, for example an odd length or
        // non-hex characters.
        val msg = runCatching { String(hexToBytes(m), Charsets.UTF_8) }.getOrDefault(m)
        return (o.optString("code") + " " + msg).trim()
    }

    /** Vastauksessa on txID → transaktio tunnetaan. */
    fun tronTxKnown(body: String): Boolean = JSONObject(body).has("txID")

    /** Tulos ei ole tyhjä eikä "null" → transaktio tunnetaan. */
    fun evmTxKnown(result: String?): Boolean =
        result != null && result.isNotBlank() && result != "null"

    /**
     * Transaktiotiedot → tila. Ilman id- ja blockNumber-kenttiä transaktio on
     * vielä odottamassa.
     */
    fun parseTronTxInfo(body: String): TxStatus {
        val o = JSONObject(body)
        if (!o.has("id") && !o.has("blockNumber")) return TxStatus.Pending
        val fee = BigInteger(o.optLong("fee", 0L).toString())
        val receiptResult = o.optJSONObject("receipt")?.optString("result", "") ?: ""
        // An empty receipt result counts as success. Only an explicit non-SUCCESS value, or a
        // top-level FAILED, marks a failure.
        return if (o.optString("result") == "FAILED" ||
            (receiptResult.isNotEmpty() && receiptResult != "SUCCESS")) {
            // resMessage on hex-koodattua UTF-8:aa; jos purku epäonnistuu, käytetään sellaisenaan.
            val m = o.optString("resMessage")
            val msg = runCatching { String(hexToBytes(m), Charsets.UTF_8) }.getOrDefault(m)
            TxStatus.Failed(fee, listOf(receiptResult, msg).filter { it.isNotBlank() }
                .joinToString(" "))
        } else TxStatus.Success(fee)
    }

    /** chainParameter-lista → avain -> arvo. */
    fun parseTronChainParams(body: String): Map<String, Long> {
        val arr = JSONObject(body).optJSONArray("chainParameter") ?: return emptyMap()
        val out = HashMap<String, Long>()
        for (i in 0 until arr.length()) {
            val p = arr.getJSONObject(i)
            // A repeated key keeps its last value. A missing value becomes 0, but a missing key
            // throws.
            out[p.getString("key")] = p.optLong("value", 0L)
        }
        return out
    }

    /** Tiliresurssit → Pair(vapaa kaistanleveys, vapaa energia). */
    fun parseTronResources(body: String): Pair<Long, Long> {
        val o = JSONObject(body)
        // Each pool is clamped separately, so an overused pool never reduces the free amount of
        // the other.
        val bw = (o.optLong("freeNetLimit") - o.optLong("freeNetUsed")).coerceAtLeast(0) +
            (o.optLong("NetLimit") - o.optLong("NetUsed")).coerceAtLeast(0)
        val energy = (o.optLong("EnergyLimit") - o.optLong("EnergyUsed")).coerceAtLeast(0)
        return bw to energy
    }

    /** Simuloinnin tulos → arvioitu energiatarve, tai selväkielinen virhe. */
    fun parseTronEnergyUsed(body: String): Long {
        val o = JSONObject(body)
        val ok = o.optJSONObject("result")?.optBoolean("result") == true
        val txResult = o.optJSONObject("transaction")?.optJSONArray("ret")
            ?.optJSONObject(0)?.optString("contractRet") ?: ""
        // A missing result object also counts as a failed simulation.
        if (!ok || (txResult.isNotEmpty() && txResult != "SUCCESS")) {
            throw ChainException(Txt.t(R.string.err_simulate))
        }
        return o.optLong("energy_used", 0L)
    }

    /**
     * Käyttäjän maksettavaksi jäävä energia. Sopimuksen omistaja kattaa
     * (100 - userPercent) % kokonaisenergiasta, enintään originLimitin ja
     * omistajan vapaan energian verran.
     */
    fun tronUserEnergy(total: Long, userPercent: Long, originLimit: Long, ownerAvail: Long): Long {
        // total 1000, userPercent 30, originLimit 500, ownerAvail 800: ownerShare is 700, capped
        // at 500, so the user pays 500.
        val ownerShare = (100 - userPercent.coerceIn(0, 100)) * total / 100
        return total - minOf(ownerShare, originLimit.coerceAtLeast(0),
            ownerAvail.coerceAtLeast(0))
    }

    /**
     * Sopimuksen tiedot → Triple(consume_user_resource_percent,
     * origin_energy_limit, origin_address). Puuttuva sopimus heittää ChainExceptionin.
     */
    fun parseTronContract(body: String): Triple<Long, Long, String> {
        val o = JSONObject(body)
        // When neither field is present, the contract is treated as not found.
        if (!o.has("contract_address") && !o.has("origin_address"))
            throw ChainException(Txt.t(R.string.err_contract_info))
        return Triple(o.optLong("consume_user_resource_percent", 0L),
            o.optLong("origin_energy_limit", 0L),
            o.optString("origin_address"))
    }

    /**
     * Poltettava TRX sunneina: puuttuva energia kertaa energian hinta, ja koko
     * tavumäärä kertaa kaistan hinta, jos vapaa kaista ei riitä.
     */
    fun tronFee(energyNeeded: Long, energyAvail: Long, energyPriceSun: Long,
                bytes: Long, bwAvail: Long, bwPriceSun: Long): Long {
        val energyBurn = maxOf(0L, energyNeeded - energyAvail) * energyPriceSun
        // Short bandwidth burns the full byte count, not just the shortfall. With 345 bytes, 300
        // free and price 10, the burn is 3450.
        val bwBurn = if (bwAvail >= bytes) 0L else bytes * bwPriceSun
        return energyBurn + bwBurn
    }

}
