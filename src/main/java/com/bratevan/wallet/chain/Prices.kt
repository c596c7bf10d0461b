package com.bratevan.wallet.chain

import java.math.BigDecimal

// 심볼별 USDT 가격.
data class Prices(val usdt: Map<String, BigDecimal>, val source: String, val atMillis: Long) {
    /** 심볼의 USDT 달러 가격. 없으면 null. */
    fun of(symbol: String): BigDecimal? = usdt[symbol]
}
