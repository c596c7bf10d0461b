package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.Credential

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Run the Tron sponsored send: sign the transactions, submit them, record the send when a result came back,
 * then open the result screen and poll until the outcome is known. Send is re-enabled on every exit.
 */
internal suspend fun runTronSponsoredSend(
    model: WalletViewModel,
    confirm: Screen.Confirm,
    tx: PreparedTx,
    quote: FeeQuote,
    savedId: Ref.ObjectRef<String?>,
    signingAccount: Account?,
    spec: SponsorSpec,
    cred: Credential,
    net: NetworkConfig,
) {
    try {
        val signed = withContext(Dispatchers.IO) {
            // savedId is passed in so an id stored during signing is visible to the cleanup in the
            // catch block.
            confirmTronSponsoredSign(signingAccount, quote, spec, tx, model, cred, net, savedId)
        }
        // A network-uncertain submit leaves the outcome unknown; the result screen then shows it as uncertain.
        val result: TronSponsor.Result? = try {
            withContext(Dispatchers.IO) { confirmTronSponsoredSubmit(model, quote, signed) }
        } catch (_: NetworkUncertainException) {
            null
        }
        // Only a submit that returned a result is recorded; an uncertain one is left for polling
        // to resolve.
        if (result != null) {
            withContext(Dispatchers.IO) { confirmTronSponsoredMarkSent(model, tx, net, signed) }
        }
        model.txStatus = TxStatus.Pending
        model.screen =
            Screen.TxResult(
                confirm.home, tx, signed.mainId, uncertain = result == null,
                sponsor = quote,
            )
        // Send is re-enabled before polling starts, because polling may run long; the finally
        // block covers the failure paths.
        model.sendBusy = false
        model.history = null
        model.pollTronSponsored(tx, quote, signed, result)
    } catch (e: CancellationException) {
        // Cancellation is rethrown first so it propagates instead of being reported as a send
        // failure or triggering the sponsor id cleanup below.
        throw e
    } catch (t: Throwable) {
        // Clean up the saved sponsor id; a failure here is ignored.
        savedId.element?.let {
            runCatching {
                withContext(Dispatchers.IO) {
                    confirmTronSponsoredRemoveUnsent(model, tx, net, it)
                }
            }
        }
        model.submitted = null
        // Chain errors carry their own message; anything else shows the exception class name.
        model.sendError = if (t is ChainException) {
            t.message
        } else {
            Txt.t(R.string.err_send_failed, t.javaClass.simpleName)
        }
    } finally {
        model.sendBusy = false
    }
}
