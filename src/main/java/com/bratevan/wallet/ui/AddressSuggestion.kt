package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.Account

/** An address suggestion, optionally tied to an account, with its use count and last-use time. */
internal data class AddressSuggestion(
    val address: String,
    val account: Account?,
    val count: Int,
    val lastUsed: Long,
)
