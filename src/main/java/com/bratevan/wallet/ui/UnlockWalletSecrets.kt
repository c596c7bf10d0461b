/*
 * Opens the vault with the given credential and returns its wallet secrets.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.WalletSecrets

/** Opens the vault with [cred]. */
internal suspend fun WalletViewModel.unlockWalletSecrets(cred: Credential): WalletSecrets {
    return openVault(cred)
}
