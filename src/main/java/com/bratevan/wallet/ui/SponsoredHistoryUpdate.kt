/*
 * Polls the sponsor's status for at most five entries awaiting a hash, scoped by chain id and
 * proxy path, then rekeys, removes or leaves each entry.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.SponsoredTransfer

// Reconcile local entries that are still waiting for their real tx hash.
internal suspend fun sponsoredHistoryUpdate(
    model: WalletViewModel,
    chain: ChainAdapter,
    spec: SponsorSpec,
) {
    model.sentStore.sponsoredAwaitingHash(chain.id, chain.network.proxyPath).take(5).forEach { e ->
        val st = SponsoredTransfer.status(model.client, spec, e.callId!!)
        // A 200 reply without a hash, or any code below 400, leaves the entry untouched for a
        // later pass.
        if (st.code == 200 && st.txHash != null) model.sentStore.rekey(chain.id, chain.network.proxyPath, e.txid, st.txHash)
        else if (st.code >= 400) model.sentStore.remove(chain.id, chain.network.proxyPath, e.txid)
    }
}
