package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.Account

/**
 * Recipient insight: whether the address is one of my own accounts, how often it was used,
 * and which known address it may look like.
 */
data class RecipientInfo(
    val ownAccount: Account?,
    val usedCount: Int,
    val lookAlikeOf: String?,
) {
    /** True for a brand-new recipient: not one of your accounts and never used before. */
    val firstTime: Boolean get() = ownAccount == null && usedCount == 0
}
