package com.bratevan.wallet.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SignedTx
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.SentLog
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * No networking happens in suspend functions directly; everything goes through IO
 * (Android blocks network on the main thread, even from a coroutine).
 */
class WalletViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Bounds of the per-transaction safety poll in [pollStatus]: it cannot run
     * without limit while the app is open.
     */
    private companion object {
        const val POLL_MS = 4_000L
        const val MAX_ROUNDS = 75 // x POLL_MS ~= 5 minutes
        const val REBROADCAST_EVERY_ROUNDS = 3 // rebroadcast is tried every third round
    }

    private suspend fun pollStatus(tx: PreparedTx, signed: SignedTx, uncertain: Boolean) {
        val isTron = tx.chain.id == TronAdapter.id
        val proxy = tx.chain.network.proxyPath
        // Cleared once the send is recorded or a rebroadcast succeeds; never set back to true.
        var unknown = uncertain

        repeat(MAX_ROUNDS) {
            // The wait comes first, so the first check runs about 4 s after polling starts.
            delay(POLL_MS)
            // While the send is not known to be recorded, retry every round.
            if (unknown) {
                val known = runCatching {
                    withContext(Dispatchers.IO) { markPendingPersisted(tx, signed) }
                }.getOrNull()
                // An exception gives null here, which counts as not recorded, so the next round
                // tries again.
                if (known == true) {
                    unknown = false
                    withContext(Dispatchers.IO) { recordPendingIfBackupReady(tx, proxy, signed) }
                } else {
                    // Resolve from the local log first: it can answer without a network call.
                    val entry = SentLog.Entry(
                        signed.txid, System.currentTimeMillis(), tx.kind.name, tx.to, tx.amount.toString(),
                        tx.from, "unsent", signed.raw, signed.expires,
                    )
                    // One timestamp serves both resolve and canRebroadcast, so they judge the same
                    // moment.
                    val now = System.currentTimeMillis()
                    if (isTron &&
                        SentLog.resolve(entry, false, true, now) == SentLog.Resolution.NEVER_SENT
                    ) {
                        withContext(Dispatchers.IO) { recordNeverSent(tx, proxy, signed) }
                        // Nothing was broadcast; nothing more to poll.
                        setTxStatus(TxStatus.Failed(BigInteger.ZERO, Txt.t(R.string.result_not_sent), true))
                        setHistory(null)
                        return
                    }
                    // it is the zero-based round index, so rebroadcast is tried in rounds 0, 3, 6
                    // and so on, the first right after the first delay.
                    if (it % REBROADCAST_EVERY_ROUNDS == 0 &&
                        SentLog.canRebroadcast(entry, isTron, now)
                    ) {
                        val ok = runCatching { withContext(Dispatchers.IO) { rebroadcast(tx, signed) } }
                        // A failed broadcast is not itself terminal; polling continues.
                        if (ok.isSuccess) {
                            unknown = false
                            withContext(Dispatchers.IO) { recordPendingIfBackupReady(tx, proxy, signed) }
                        }
                    }
                }
            }
            // Status poll: a failure here counts as still pending.
            val status = runCatching {
                withContext(Dispatchers.IO) { checkStatus(tx, signed) }
            }.getOrNull()
            // A null status (the check threw) or Pending keeps polling; if all 75 rounds end this
            // way, the function returns without setting a final status.
            if (status != null && status != TxStatus.Pending) {
                if (unknown) {
                    // The chain reports a result although the send was never confirmed as
                    // recorded; that is recorded before the status is shown.
                    withContext(Dispatchers.IO) { recordPendingUnknown(tx, proxy, signed) }
                }
                setTxStatus(status)
                setHistory(null)
                return
            }
        }
    }

}
