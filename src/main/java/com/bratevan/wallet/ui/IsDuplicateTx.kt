package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.wallet.ChainAddress

// Checks whether the tx duplicates a recent one from the same account.
internal suspend fun isDuplicateTx(model: WalletViewModel, tx: PreparedTx, from: ChainAddress): Boolean =
    model.isRecentDuplicate(tx, from.account)
