/*
 * Unlocks the vault off the main thread and loads the accounts. It opens the wallet on a first
 * unlock; otherwise it only refreshes balances. A wrong password returns to the unlock screen with
 * a message.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.WrongPasswordException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Body of WalletViewModel.unlockWith. */
internal suspend fun WalletViewModel.unlockWithBody(cred: Credential): Unit {
    val next = try {
        val wallets = withContext(Dispatchers.IO) { unlockWalletSecrets(cred) }
        // Captured before loadAccounts, so the choice reflects the state before this unlock.
        val fresh = accountAddrs.isEmpty()
        val addrs = loadAccounts(wallets)
        if (fresh) openWallet(addrs) else refreshBalances(addrs)
        Screen.Home(addrs)
    } catch (e: WrongPasswordException) {
        unlockError = Txt.t(R.string.pw_wrong)
        Screen.Unlock
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Screen.Error(Txt.t(R.string.err_read_wallet, t.message))
    }
    screen = next
}
