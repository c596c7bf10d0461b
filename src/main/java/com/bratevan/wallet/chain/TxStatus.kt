package com.bratevan.wallet.chain

import java.math.BigInteger

/** A transaction's fate as read back from the chain (or from the send itself). */
sealed class TxStatus {
    data object Pending : TxStatus()
    data class Success(val feeRaw: BigInteger) : TxStatus()
    /** [sendFailed]: the send itself failed or never reached the chain, rather than failing on chain. */
    data class Failed(val feeRaw: BigInteger, val message: String, val sendFailed: Boolean = false) : TxStatus()
}
