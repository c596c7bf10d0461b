package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.PreparedTx

// Removes the main tx id from the sent store.
internal suspend fun removeTronSent(model: WalletViewModel, tx: PreparedTx, path: String, mainId: String) {
    // Must match the chain id, path and id given to markTronSent.
    model.sentStore.remove(tx.chain.id, path, mainId)
}
