package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.WalletKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Visar återställningsfrasen eller privatnyckeln för hemvyns konto.

internal suspend fun WalletViewModel.suspendViewMnemonic(home: Screen.Home, cred: Credential) {
        // Kontot som hör till hemvyns första adress.
        val acc = home.addresses.firstOrNull()
            ?.let { a -> accounts.firstOrNull { it.index == a.account } } ?: return
        // Fel vid öppning av valvet ignoreras tyst; skärmen lämnas då oförändrad.
        val backup = runCatching<Screen.ViewMnemonic?> { withContext(Dispatchers.IO) {
            // The credential opens the vault off the main thread; any failure returns before the
            // screen changes.
            val w = vault.openWallets(cred)
            // Privatnyckelplånböcker visar nyckeln, övriga den uppdelade frasen.
            if (w.kindOf(acc.walletId) == WalletKind.PRIVATE_KEY) Screen.ViewMnemonic(home, listOf(w.privateKeyFor(acc)), true)
            else Screen.ViewMnemonic(home, w.mnemonicFor(acc).split(" "))
        } }.getOrNull() ?: return
        // Assigned only after both the vault and the secret lookup succeed.
        screen = backup
    }
