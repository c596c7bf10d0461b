package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.PreparedTx

/** Removes the sent marker stored for the given Tron rent transfer id. */
internal suspend fun WalletViewModel.removeTronRent(p: PreparedTx, net: NetworkConfig, id: String) {
    // Uses the same chain id and proxy path keys as markTronRentSent.
    sentStore.remove(p.chain.id, net.proxyPath, id)
}
