package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.Account

/**
 * Store the wallet's accounts through the last used index found during discovery. Returns the account list
 * from the store.
 */
internal fun addDiscoveredAccount(model: WalletViewModel, walletId: Int, lastUsed: Int): List<Account> =
    model.accountStore.addThrough(walletId, lastUsed)
