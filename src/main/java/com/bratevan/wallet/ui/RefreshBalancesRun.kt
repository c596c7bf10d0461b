package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.ChainAddress

/**
 * Same interactive refresh as PullRefreshRun, but `pulling` is never touched here.
 */
internal class RefreshBalancesRun(private val model: WalletViewModel, private val addresses: List<ChainAddress>) {
    suspend operator fun invoke() {
        model.runRefresh(addresses, interactive = true)
    }
}
