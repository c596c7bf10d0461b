package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.ChainAddress

/** Refresh run by WalletViewModel.updatePolling for the due addresses. */
internal suspend fun WalletViewModel.runPollingRefresh(due: List<ChainAddress>): WalletViewModel.RefreshOutcome =
    runRefresh(due, false)
