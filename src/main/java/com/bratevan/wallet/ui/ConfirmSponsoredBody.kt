package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.SponsoredTransfer
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.Credential
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Signs and submits a sponsored transfer, shows its result screen and polls it; any failure other than
 *  cancellation becomes a send error. */
internal suspend fun WalletViewModel.confirmSponsoredBody(c: Screen.Confirm, p: PreparedTx, q: FeeQuote, signingAccount: Account?, net: NetworkConfig, spec: SponsorSpec, credential: Credential) {
    // Filled during signing with the marked hash so the catch can undo the marker; while still
    // null, nothing is removed.
    val opHash = Ref.ObjectRef<String?>()
    try {
        val (params, hash) = withContext(Dispatchers.IO) { sponsorAndSign(signingAccount, this@confirmSponsoredBody, net, p, q, spec, credential, opHash) }
        var callId: String? = null
        // A lost reply leaves the submission state unknown; the result is then shown as uncertain.
        val uncertain = try {
            callId = withContext(Dispatchers.IO) { submitSponsored(this@confirmSponsoredBody, spec, q, params) }
            // Without a call id the sent marker is dropped; with one it is kept as submitted.
            withContext(Dispatchers.IO) { if (callId == null) sentStore.remove(p.chain.id, net.proxyPath, hash) else sentStore.markSubmitted(p.chain.id, net.proxyPath, hash, callId) }
            false
        } catch (e: NetworkUncertainException) {
            true
        }
        txStatus = TxStatus.Pending
        screen = Screen.TxResult(c.home, p, hash, uncertain, q, false)
        // Cleared before polling, since the finally runs only after polling ends.
        sendBusy = false
        history = null
        // Polling failures also reach the catch below; callId stays null when submission was
        // uncertain.
        pollSponsored(p, q, hash, params, callId, uncertain)
    } catch (e: CancellationException) {
        throw e // cancellation is rethrown, never reported as a send error
    } catch (t: Throwable) {
        // Undo the sent marker; a failure here is ignored.
        opHash.element?.let { runCatching { withContext(Dispatchers.IO) { sentStore.remove(p.chain.id, net.proxyPath, it) } } }
        // Drops the submission state before the error is reported.
        submitted = null
        sendError = when (t) {
            // Stale-quote rejection gets its own message.
            is SponsoredTransfer.RequoteException -> Txt.t(R.string.sponsor_quote_expired)
            is ChainException -> t.message
            else -> Txt.t(R.string.err_send_failed, t.javaClass.simpleName)
        }
    } finally { sendBusy = false }
}
