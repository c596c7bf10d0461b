package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SignedTx

/** Broadcasts [signed] and records it as sent. Blocking I/O — call on Dispatchers.IO. */
internal fun broadcastSigned(model: WalletViewModel, p: PreparedTx, signed: SignedTx) {
    p.chain.broadcast(model.client, signed)
    // Runs only after broadcast returns; if broadcast throws, nothing is marked sent.
    model.sentStore.markSent(p.chain.id, p.chain.network.proxyPath, signed.txid)
}
