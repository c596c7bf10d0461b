package com.bratevan.wallet.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.chain.TxStatus
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class WalletViewModel(application: Application) : AndroidViewModel(application) {

    private companion object

    // Polls a Tron tx's result, resubmits it while the outcome is unknown,
    // and records the final status once one is known.
    private suspend fun pollTronResult(
        tx: PreparedTx,
        mainId: String,
        first: TronSponsor.Result?,
        resubmit: () -> TronSponsor.Result,
    ) {
        val p = tx.chain.network.proxyPath
        // A null first result means the initial submit gave no answer, so the first round resends
        // it.
        var needResend = first == null
        if (first?.success == true) {
            txStatus = TxStatus.Success(BigInteger.ZERO)
            history = null; return
        }
        // 60 rounds of 4 s give up to about 4 minutes.
        repeat(60) { i ->
            delay(4_000)
            var netFail: ChainException? = null
            // Resends happen on rounds 0, 3, 6 and so on, at most every 12 s. An uncertain network
            // error leaves needResend set for the next such round.
            if (needResend && i % 3 == 0) {
                try { withContext(Dispatchers.IO) { resubmit() }; needResend = false; withContext(Dispatchers.IO) { confirmSubmitted(tx, p, mainId) } }
                catch (e: NetworkUncertainException) { /* keep polling */ }
                catch (e: ChainException) { netFail = e }
            }
            if (netFail != null) {
                // A send error does not prove the tx never landed, so it is marked failed only if
                // the chain check fails or does not return true.
                val onChain = runCatching { withContext(Dispatchers.IO) { isOnChain(tx, mainId) } }.getOrNull()
                if (onChain != true) {
                    withContext(Dispatchers.IO) { markCheckFailed(tx, p, mainId) }
                    txStatus = TxStatus.Failed(BigInteger.ZERO, netFail.message ?: "", true)
                    history = null; return
                }
                needResend = false
            }
            if (!needResend) {
                // A failed or pending poll is retried next round.
                val st = runCatching { withContext(Dispatchers.IO) { pollStatus(tx, mainId) } }.getOrNull()
                if (st != null && st != TxStatus.Pending) { txStatus = st; history = null; return }
            }
        }
        // no final result arrived; the status is left as it is
    }
}
