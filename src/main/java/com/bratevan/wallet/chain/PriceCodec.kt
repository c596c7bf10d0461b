package com.bratevan.wallet.chain

import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode
import org.json.JSONObject

// 가격 응답 → Prices 파싱 + 값 계산·표시 포맷. 네트워크 없음.
// 단위: 가격=USDT 달러 per 1 유닛, 값=$(raw × 10^-decimals × price).
object PriceCodec {

    /** `{"usdt":{"native":"2500","TERA":"1.23",…},"source":"…","at":ms}` → Prices. 깨지면 null.
     *  숫자가 아니거나 0 이하인 행은 그 한 행만 건너뜀 — 전부 무효면 null. */
    fun parse(body: String): Prices? {
        val root = runCatching { JSONObject(body) }.getOrNull() ?: return null
        val usdt = root.optJSONObject("usdt") ?: return null
        val map = HashMap<String, BigDecimal>()
        usdt.keys().forEach { k ->
            runCatching { BigDecimal(usdt.getString(k)) }.getOrNull()?.takeIf { it.signum() > 0 }
                ?.let { map[k] = it }
        }
        // If every row was skipped there is no usable price, so return null rather than an empty
        // Prices.
        if (map.isEmpty()) return null
        // A missing "at" timestamp falls back to the parse time.
        return Prices(map, root.optString("source"), root.optLong("at", System.currentTimeMillis()))
    }

    /** raw ×10^-decimals × USDT-price = 달러 값. */
    fun value(raw: BigInteger, decimals: Int, price: BigDecimal): BigDecimal =
        BigDecimal(raw, decimals).multiply(price)

    /** USDT 달러 금액 포맷 — 천단위 콤마, 센트 2자리, <1센트는 "< 0.01". 0은 "0". */
    fun formatUsdt(v: BigDecimal): String {
        if (v.signum() == 0) return "0"
        if (v < BigDecimal("0.01")) return "< 0.01"
        return Codec.groupThousands(v.setScale(2, RoundingMode.HALF_UP).toPlainString())
    }

    /** 코인 수량 raw → 가독 문자열(천단위 그룹). 1 이상은 소수 6자리 이내,
     *  1 미만은 유효숫자 significant 자리까지. 0은 "0". */
    fun formatCoin(raw: BigInteger, decimals: Int, significant: Int = 4): String {
        val v = BigDecimal(raw, decimals)
        if (v.signum() == 0) return "0"
        val out = if (v >= BigDecimal.ONE) {
            // Scale is capped at decimals so no extra digits appear; 1.234567891 becomes 1.234568.
            v.setScale(minOf(6, decimals), RoundingMode.HALF_UP)
        } else {
            // Below one, keep significant digits instead: 0.000123456 with 4 becomes 0.0001235.
            v.round(MathContext(significant, RoundingMode.HALF_UP))
        }
        // Plain string avoids exponent notation; trailing zeros are dropped, so 2.500000 shows as
        // 2.5.
        return Codec.groupThousands(out.stripTrailingZeros().toPlainString())
    }
}
