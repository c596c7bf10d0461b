package com.bratevan.wallet.ui

/** Stores [mnemonic] in the vault under [pw], clearing the saved stores first when the screen carries a mnemonic. */
internal suspend fun WalletViewModel.submitPasswordVault(s: Screen.SetPassword, mnemonic: String, pw: String) {
    // A supplied mnemonic replaces the wallet, so old sent and account records go.
    if (s.mnemonic != null) { sentStore.clear(); accountStore.clear() }
    vault.create(mnemonic, pw); lock.password = pw; lock.biometricEnabled = false
}
