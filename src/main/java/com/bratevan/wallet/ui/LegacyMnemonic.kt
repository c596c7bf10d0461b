package com.bratevan.wallet.ui

/** Reads the legacy mnemonic from the vault, or null if there is none. */
internal suspend fun WalletViewModel.loadLegacyMnemonic(): String? = vault.loadLegacy()
