/*
 * Suspends, then resets the view model's pulling flag, ending a pull-to-refresh indicator without
 * a refresh.
 */
package com.bratevan.wallet.ui

import kotlinx.coroutines.delay

// Clears `pulling` after a 400 ms pause.
internal class PullRefreshDelay(private val model: WalletViewModel) {
    suspend operator fun invoke() = clearPullingAfterPause(model)
}

/**
 * If the coroutine is cancelled during the delay, the flag is left set.
 */
private suspend fun PullRefreshDelay.clearPullingAfterPause(model: WalletViewModel) { delay(400); model.pulling = false }
