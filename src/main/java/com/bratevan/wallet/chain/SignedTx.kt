package com.bratevan.wallet.chain

/**
 * Holds one signed transaction; expires stays 0 unless given.
 */
data class SignedTx(
    val raw: String,
    val txid: String,
    /** 서명 만료 시각(기본 0). */
    val expires: Long = 0,
)
