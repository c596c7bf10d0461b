package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.DuplicateWalletException
import com.bratevan.wallet.wallet.PrivateKeyInput
import com.bratevan.wallet.wallet.WalletService
import com.bratevan.wallet.wallet.WrongPasswordException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Import flow: derive on Default, count and store on IO. Failures are
 *  mapped to localized error messages. */
internal suspend fun WalletViewModel.importWallet(privateKey: Boolean, input: String, password: String) {
    try {
        discoveryJob?.join()
        // Waits for running discovery first. At 50 or more, check throws IllegalStateException,
        // which shows the generic import-failed message.
        check(withContext(Dispatchers.IO) { discoveryCount(this@importWallet) } < 50)
        val (secrets, id) = if (privateKey) {
            val key = PrivateKeyInput.normalize(input) ?: throw IllegalArgumentException("invalid private key")
            val derived = withContext(Dispatchers.Default) { deriveAddresses(key) }
            val existingAddrs = accountAddrs.values.flatten().map { it.address.lowercase() }.toSet()
            // Lowercased on both sides, so addresses differing only in letter case still count as
            // duplicates.
            if (derived.any { it.address.lowercase() in existingAddrs }) {
                throw DuplicateWalletException() // an address of this key is already known
            }
            withContext(Dispatchers.IO) { importPrivateKey(this@importWallet, key, password) }
        } else {
            val phrase = WalletService.normalize(input)
            withContext(Dispatchers.Default) { prepareMnemonic(phrase) }
            withContext(Dispatchers.IO) { importMnemonic(this@importWallet, phrase, password) }
        }
        loadAccounts(secrets)
        val added = accounts.first { it.walletId == id }
        setCurrentAccount(added.index)
        accountStore.setCurrent(added.index)
        val addrs = accountAddrs.getValue(added.index)
        // Navigates only if the user is still on the import screen.
        if (screen is Screen.ImportWallet) {
            openWallet(addrs)
            screen = Screen.Home(addrs)
        }
        // Only mnemonic wallets get account discovery.
        if (!privateKey) discoverAccounts(id)
    } catch (_: DuplicateWalletException) {
        setImportWalletError(Txt.t(R.string.wallet_already_imported))
    } catch (_: WrongPasswordException) {
        setImportWalletError(Txt.t(R.string.pw_wrong))
    } catch (e: CancellationException) {
        throw e // cancellation propagates without setting an error
    } catch (_: Throwable) {
        setImportWalletError(Txt.t(R.string.wallet_import_failed))
    } finally {
        // Runs on success, failure and cancellation alike, so the busy flag never sticks.
        setImportWalletBusy(false)
        updatePolling()
    }
}
