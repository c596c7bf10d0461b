/*
 * Removes a signed batch's sent-store entry, keyed by chain id, network proxy path and txid.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SignedTx

/** Drops a batch's sent-store entry. */
internal fun WalletViewModel.forgetSent(
    p: PreparedTx,
    st: SignedTx,
) {
    sentStore.remove(p.chain.id, p.chain.network.proxyPath, st.txid)
}
