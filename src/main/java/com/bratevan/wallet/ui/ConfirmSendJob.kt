package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SignedTx
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.Credential

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sign → broadcast → TxResult, then poll the status. A [NetworkUncertainException]
 *  from the broadcast still shows the TxResult, flagged as uncertain. On any other
 *  failure a signed tx, if one was produced, is passed to [forgetSent] (its own
 *  failure is ignored) and the message is shown as the send error. Cancellation is
 *  rethrown. The busy flag is always cleared. */
internal suspend fun confirmSendJob(
    model: WalletViewModel,
    c: Screen.Confirm,
    p: PreparedTx,
    saved: Ref.ObjectRef<SignedTx?>,
    signingAccount: Account?,
    cred: Credential,
) {
    try {
        try {
            val signed = withContext(Dispatchers.IO) {
                model.signTx(signingAccount, cred, p, saved)
            }
            // The tx may still have reached the network, so the result screen is shown, flagged
            // uncertain.
            val uncertain = try {
                withContext(Dispatchers.IO) { broadcastSigned(model, p, signed) }
                false
            } catch (e: NetworkUncertainException) {
                true
            }
            model.txStatus = TxStatus.Pending
            model.screen = Screen.TxResult(c.home, p, signed.txid, uncertain)
            model.sendBusy = false
            model.history = null
            model.pollStatus(p, signed, uncertain)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Prefer the chain's own message; otherwise name the exception type.
            val msg = (t as? ChainException)?.message
                ?: Txt.t(R.string.err_send_failed, t.javaClass.simpleName)
            // Holds a tx only if signing got that far. A forgetSent failure is swallowed so the
            // send error still shows.
            saved.element?.let { sv ->
                runCatching { withContext(Dispatchers.IO) { model.forgetSent(p, sv) } }
            }
            model.submitted = null
            model.sendError = msg
        }
    } finally {
        // Runs on cancellation too.
        model.sendBusy = false
    }
}
