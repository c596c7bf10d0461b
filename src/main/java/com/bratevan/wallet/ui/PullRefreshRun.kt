/*
 * Runs an interactive refresh of the given addresses and then resets the view model's pulling
 * flag.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.ChainAddress

internal class PullRefreshRun(
    private val model: WalletViewModel,
    private val addresses: List<ChainAddress>,
) {
    suspend operator fun invoke() = refreshThenClearPulling(model, addresses)
}

private suspend fun PullRefreshRun.refreshThenClearPulling(model: WalletViewModel, addresses: List<ChainAddress>) {
    // A failure from runRefresh still propagates, but only after the finally block has reset the
    // flag.
    try {
        model.runRefresh(addresses, interactive = true)
    } finally {
        // Clear on every exit, including failures.
        model.pulling = false
    }
}
