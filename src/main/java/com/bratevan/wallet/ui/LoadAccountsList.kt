package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.WalletKind

// Load the account list: reconcile the model's stored accounts against the given wallet kinds.
internal suspend fun loadAccountsList(
    model: WalletViewModel,
    kinds: Map<Int, WalletKind>,
): List<Account> = model.accountStore.reconcileWallets(kinds)
