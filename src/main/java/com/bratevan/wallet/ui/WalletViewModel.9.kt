package com.bratevan.wallet.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.AaVerify
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ── ViewModel ───────────────────────────────────────────────────────────────

class WalletViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * Polls a sponsored operation until its call status settles, then updates the send status,
     * the history and, if it is still shown, the transaction-result screen.
     * When the first submission was uncertain and no call id is known yet, the call id is looked
     * up again on every third round.
     */
    internal suspend fun pollSponsored(
        tx: PreparedTx,
        q: FeeQuote,
        opHash: String,
        params: JSONObject,
        firstCallId: String?,
        uncertain: Boolean,
    ) {
        val net = tx.chain.network
        val sponsor = net.sponsor ?: return
        var callId = firstCallId
        var stillUncertain = uncertain
        // With no call id and no uncertainty there is nothing to poll.
        if (!stillUncertain && callId == null) {
            setTxStatus(TxStatus.Success(BigInteger.ZERO))
            setHistory(null)
            return
        }
        // At most 75 rounds of 4000 ms, about five minutes; if nothing settles by then, the loop
        // ends without changing the send status.
        for (i in 0 until 75) {
            delay(4000L)
            // Lookups run on rounds 0, 3, 6 and so on, every 12 seconds, with the first one after
            // the first 4-second wait.
            if (stillUncertain && callId == null && i % 3 == 0) {
                try {
                    val id = withContext(Dispatchers.IO) { resolveSponsoredCallId(sponsor, q, params) }
                    // Any answer, including null, ends the lookups for good.
                    stillUncertain = false
                    callId = id
                    // A null id means the operation is marked dropped and polling stops.
                    if (id == null) {
                        withContext(Dispatchers.IO) { markSponsoredDropped(tx, net, opHash) }
                        setTxStatus(TxStatus.Success(BigInteger.ZERO))
                        setHistory(null)
                        return
                    }
                    withContext(Dispatchers.IO) { recordSponsoredCallId(tx, net, opHash, id) }
                } catch (e: NetworkUncertainException) {
                    // Still unknown; try again on a later round.
                } catch (e: ChainException) {
                    withContext(Dispatchers.IO) { markSponsoredFailed(tx, net, opHash) }
                    setTxStatus(TxStatus.Failed(BigInteger.ZERO, e.message ?: "", true))
                    setHistory(null)
                    return
                }
            }
            // Read into a local so a null check holds for the var.
            val id = callId
            if (id != null) {
                val st: AaVerify.CallsStatus = withContext(Dispatchers.IO) { fetchCallsStatus(sponsor, id) }
                // Code 200 is the only settled success; codes below 400 other than 200 keep
                // polling.
                if (st.code == 200) {
                    val h = st.txHash
                    // The operation is marked confirmed only when a hash is returned, but it still
                    // counts as sponsored-used without one.
                    if (h != null) {
                        withContext(Dispatchers.IO) { markSponsoredConfirmed(tx, net, opHash, h) }
                        (screen as? Screen.TxResult)
                            ?.takeIf { it.txid == opHash }
                            ?.let { screen = it.copy(txHashOverride = h, pending = false, success = true) }
                    }
                    markSponsoredUsed(tx.chain, tx.from)
                    setTxStatus(TxStatus.Success(BigInteger.ZERO))
                    setHistory(null)
                    return
                }
                if (st.code >= 400) {
                    withContext(Dispatchers.IO) { markSponsoredReverted(tx, net, opHash) }
                    setTxStatus(TxStatus.Failed(BigInteger.ZERO, Txt.t(R.string.sponsor_reverted)))
                    setHistory(null)
                    return
                }
            }
        }
    }
}
