package com.bratevan.wallet.chain

import java.math.BigInteger

/** Historian yksi rivi. counterparty = toinen osapuoli. */
data class TxRecord(
    val txid: String,
    val timeMillis: Long,
    val incoming: Boolean,
    val kind: TxKind,
    val amount: BigInteger,
    val counterparty: String,
    val status: RecordStatus,
    val blockNumber: Long = 0L,
    /** Vain paikallisesti tallennettu rivi. */
    val localOnly: Boolean = false,
    /** Palvelumaksu, null jos ei tiedossa. */
    val serviceFee: BigInteger? = null,
    /** Onko transaktion tiiviste tiedossa. */
    val hashKnown: Boolean = true,
)
