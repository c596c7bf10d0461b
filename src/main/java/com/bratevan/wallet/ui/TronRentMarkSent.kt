package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.TronSponsor

/** Records the signed Tron rent transfer's main id as sent. */
internal suspend fun WalletViewModel.markTronRentSent(p: PreparedTx, net: NetworkConfig, signed: TronSponsor.RentSigned) {
    // Keyed by chain id and proxy path; removal must use the same pair.
    sentStore.markSent(p.chain.id, net.proxyPath, signed.mainId)
}
