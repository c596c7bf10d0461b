package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.PreparedTx

// Records the main tx id as sent.
internal suspend fun markTronSent(model: WalletViewModel, tx: PreparedTx, path: String, mainId: String) {
    // Stored under chain id, path and main id; removal uses this same triple.
    model.sentStore.markSent(tx.chain.id, path, mainId)
}
