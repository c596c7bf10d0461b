package com.bratevan.wallet.wallet

import com.bratevan.wallet.chain.ChainAdapter

/** One address of an account on one chain; [account] is the account's list index. */
data class ChainAddress(val chain: ChainAdapter, val address: String, val account: Int)
