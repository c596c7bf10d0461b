package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.Balances
import com.bratevan.wallet.wallet.ChainAddress

/** Balances of one derived address, read during account discovery. */
internal suspend fun fetchUsedBalances(
    address: ChainAddress, model: WalletViewModel,
): Balances = address.chain.fetchBalances(model.client, address.address)
