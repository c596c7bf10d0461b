/*
 * Saves the mnemonic under a new password and moves to the next screen. The mnemonic comes from
 * the set-password screen or, failing that, from the legacy vault entry. It then loads accounts
 * and opens the wallet. Any failure except cancellation becomes an error screen, and screen is
 * assigned once at the end.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.WalletSecrets

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Body of WalletViewModel.submitPassword: saves the wallet and moves to the next screen. */
internal suspend fun WalletViewModel.submitPassword(s: Screen.SetPassword, bio: Boolean, pw: String): Unit {
    val next = try {
        val mnemonic = if (s.mnemonic != null) {
            s.mnemonic
        } else {
            withContext(Dispatchers.IO) { loadLegacyMnemonic() }
                ?: error(Txt.t(R.string.err_no_wallet))
        }
        withContext(Dispatchers.IO) { submitPasswordVault(s, mnemonic, pw) }
        biometricEnabled = false
        if (bio) bioEnrollPending = pw
        val addrs = loadAccounts(WalletSecrets(mnemonic))
        openWallet(addrs)
        if (s.mnemonic != null && s.next == AfterPassword.HOME) discoverAccounts(0)
        if (s.next == AfterPassword.CREATED) Screen.Created(addrs) else Screen.Home(addrs)
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation does not turn into an error screen.
        throw e
    } catch (t: Throwable) {
        Screen.Error(Txt.t(R.string.err_save, t.message))
    }
    screen = next
}
