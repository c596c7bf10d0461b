package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.TronSponsor

/** After a confirmed send: mark the unsent row sent. */
internal suspend fun confirmTronSponsoredMarkSent(
    model: WalletViewModel,
    tx: PreparedTx,
    config: NetworkConfig,
    signed: TronSponsor.Signed
) {
    // The row is keyed by the main transaction's id, the same id it was saved under at signing.
    model.sentStore.markSent(tx.chain.id, config.proxyPath, signed.mainId)
}
