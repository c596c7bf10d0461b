package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.ChainAddress

import kotlinx.coroutines.CoroutineScope

/**
 * Same incremental refresh as PullRefreshRun, but `pulling` is never touched here.
 */
internal class RefreshBalancesRun(private val model: WalletViewModel, private val addresses: List<ChainAddress>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        model.runRefresh(addresses, incremental = true)
    }
}
