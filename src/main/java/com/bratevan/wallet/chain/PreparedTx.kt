package com.bratevan.wallet.chain

import java.math.BigInteger

/** A transaction prepared for signing on [chain]. */
data class PreparedTx(
    val chain: ChainAdapter,
    val kind: TxKind,
    val from: String,
    val to: String,                // recipient
    val amount: BigInteger,        // transferred amount, integer base units
    val feeExpected: BigInteger,   // expected native fee
    val feeMax: BigInteger,        // fee cap
    val notes: List<String> = emptyList(),
    /** EVM signing parameters, if any. */
    internal val evm: EvmParams? = null,
    /** Tron fee limit. */
    internal val tronFeeLimit: Long = 0,
    /** Set when the fee cap is too low. */
    val feeCapTooLow: Boolean = false,
)
