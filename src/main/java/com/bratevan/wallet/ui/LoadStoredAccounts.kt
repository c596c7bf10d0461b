package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.Account

/** The accounts currently stored. */
internal fun loadStoredAccounts(model: WalletViewModel): List<Account> =
    model.accountStore.list()
