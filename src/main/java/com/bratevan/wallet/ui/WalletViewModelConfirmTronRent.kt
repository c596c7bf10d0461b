package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SponsorException
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.WalletService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sponsored Tron send: check the rent, sign it with the user's key, store it as unsent,
// broadcast it, then show the result screen and poll for the outcome.
internal suspend fun WalletViewModel.confirmTronRent(
    c: Screen.Confirm,
    p: PreparedTx,
    q: FeeQuote,
    signingAccount: Account?,
    spec: SponsorSpec,
    cred: Credential,
    net: NetworkConfig,
) {
    // Id of the signed main tx once it has been stored as unsent.
    var savedId: String? = null
    try {
        val signed = withContext(Dispatchers.IO) {
            if (signingAccount == null) throw ChainException(Txt.t(R.string.err_address_mismatch))
            try {
                TronSponsor.checkRent(q, spec, p.from, p.to, p.amount)
            } catch (e: SponsorException) {
                throw ChainException(Txt.t(R.string.sponsor_check_failed, e.message))
            }
            val key = WalletService.signingKey(vault.openWallets(cred), signingAccount, p.chain)
            // The derived address must equal the sender, so a key from the wrong account or chain
            // never signs the rent.
            if (!p.chain.coinType.deriveAddress(key).equals(p.from, ignoreCase = true)) {
                throw ChainException(Txt.t(R.string.err_address_mismatch))
            }
            // A zero or negative fee limit falls back to 30_000_000.
            val feeLimit = p.tronFeeLimit.takeIf { it > 0 } ?: TronSponsor.FEE_LIMIT
            TronSponsor.signRent(client, net, spec, q, key, feeLimit).also {
                // Persist the signed rent before it is broadcast.
                sentStore.addUnsentSponsored(p, it.mainId, TronSponsor.encodeRentRaw(q, it), q.total)
                // Set only after the store succeeds, so recovery runs only for a rent that was
                // actually saved.
                savedId = it.mainId
            }
        }
        val broadcast = try {
            withContext(Dispatchers.IO) { TronSponsor.submitRent(client, q, signed.payTx, signed.mainTx) }
        } catch (e: NetworkUncertainException) {
            // A null result makes the result screen show the send as uncertain and leaves the
            // outcome to polling.
            null // outcome unknown; polling decides
        }
        // The follow-up runs only when the broadcast is known to have gone through.
        if (broadcast != null) withContext(Dispatchers.IO) { markTronRentSent(p, net, signed) }
        txStatus = TxStatus.Pending
        // Navigate before polling: the poll suspends.
        screen = Screen.TxResult(c.home, p, signed.mainId, broadcast == null, rentFee = q.total)
        sendBusy = false
        history = null
        // The poll gets a way to resubmit the rent.
        pollTronResult(p, signed.mainId, broadcast) { TronSponsor.submitRent(client, q, signed.payTx, signed.mainTx) }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is never reported as a send error.
        throw e
    } catch (e: Throwable) {
        // If a signed rent was saved, try to reconcile it before reporting the error.
        savedId?.let { txId ->
            runCatching {
                // runCatching keeps a recovery failure from replacing the original error.
                withContext(Dispatchers.IO) { removeTronRent(p, net, txId) }
            }
        }
        submitted = null
        sendError = if (e is ChainException) e.message
        else Txt.t(R.string.err_send_failed, e.javaClass.simpleName)
    } finally {
        // Clears the busy flag on every path, cancellation included.
        sendBusy = false
    }
}
