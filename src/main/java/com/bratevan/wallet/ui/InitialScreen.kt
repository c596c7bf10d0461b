/*
 * Picks the first screen: Welcome when no wallet exists, SetPassword when no password is set,
 * otherwise Unlock; any failure while checking shows an error screen instead.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.i18n.Txt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decides the first screen from wallet presence + password presence. */
internal suspend fun WalletViewModel.loadInitialScreen() {
    val screen = try {
        val exists = withContext(Dispatchers.IO) { vault.exists() }
        when {
            !exists -> Screen.Welcome
            !lock.hasPassword() -> Screen.SetPassword(null, AfterPassword.HOME)
            else -> Screen.Unlock
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation is not shown as an error screen.
        throw e
    } catch (t: Throwable) {
        this.screen = Screen.Error(Txt.t(com.bratevan.wallet.R.string.err_read_wallet, t.message))
        return
    }
    this.screen = screen
}
