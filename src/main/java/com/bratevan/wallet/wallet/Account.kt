package com.bratevan.wallet.wallet

/** One account: its list [index], optional name and avatar, and the wallet and derivation index it belongs to. */
data class Account(val index: Int, val name: String?, val avatar: Int?, val walletId: Int = 0, val derivationIndex: Int = index)
