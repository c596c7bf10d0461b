package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.PreparedTx

// Asks the chain whether it knows the tx id.
internal suspend fun isTronOnChain(tx: PreparedTx, model: WalletViewModel, mainId: String): Boolean =
    tx.chain.isKnown(model.client, mainId)
