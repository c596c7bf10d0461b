package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.PreparedTx

/** Removes the stored sponsored entry [h] for this chain and network. */
internal fun unmarkSponsored(model: WalletViewModel, p: PreparedTx, net: NetworkConfig, h: String) {
    // Uses the same chain id and proxyPath pair as markSent.
    model.sentStore.remove(p.chain.id, net.proxyPath, h)
}
