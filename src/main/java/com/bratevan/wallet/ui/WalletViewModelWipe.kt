package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.WalletKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── Wipe ───────────────────────────────────────────────────────────────────

    internal suspend fun WalletViewModel.wipeWallet() {
        // Valv och lokala lager rensas på IO-tråden.
        withContext(Dispatchers.IO) {
            vault.wipe()
            sentStore.clear(); lock.clear(); accountStore.clear()
        }
        // Återställ tillståndet och gå till välkomstskärmen.
        accounts = accountStore.list(); walletKinds = mapOf(0 to WalletKind.MNEMONIC); currentAccount = 0; discoveredAccounts = 0; biometricEnabled = false; bioEnrollPending = null
        screen = Screen.Welcome
    }
