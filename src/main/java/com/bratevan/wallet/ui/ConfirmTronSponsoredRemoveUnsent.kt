package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.PreparedTx

/** Drops the unsent row saved under [id]. */
internal suspend fun confirmTronSponsoredRemoveUnsent(
    model: WalletViewModel,
    tx: PreparedTx,
    config: NetworkConfig,
    id: String
) {
    // Expects the main transaction's id, as recorded in savedId after signing.
    model.sentStore.remove(tx.chain.id, config.proxyPath, id)
}
