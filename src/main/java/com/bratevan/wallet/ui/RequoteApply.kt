package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.i18n.Txt

import java.math.BigInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RequoteApply(
    private val model: WalletViewModel,
    private val confirm: Screen.Confirm,
    private val onDone: (Screen.Confirm?) -> Unit,
    private val spec: SponsorSpec,
) {
    suspend operator fun invoke() = applyRequote(model, confirm, onDone, spec)
}

private suspend fun RequoteApply.applyRequote(model: WalletViewModel, confirm: Screen.Confirm, onDone: (Screen.Confirm?) -> Unit, spec: SponsorSpec) {
    try {
        // Re-quote on IO, then check the new fee plus the amount against
        // the currently loaded USDT balance.
        val q = withContext(Dispatchers.IO) { RequoteQuote(model, confirm, spec)() }
        val have = model.loadedBalances(confirm.tx.chain.id)?.usdt
        // Identity check, so any newer screen, even an equal copy, discards this result.
        if (model.screen !== confirm) return // user moved on while fetching
        // Example: amount 10 plus fee 1.5 needs 11.5; with 11 loaded, the quote is shown but the
        // sponsor route stays not OK.
        if (q != null && have != null && have < confirm.tx.amount + q.total) {
            model.screen = confirm.copy(sponsor = q, useSponsor = false, sponsorOk = false)
            onDone(null)
            return
        }
        if (q != null) {
            // Sponsor is forced on when the native fee can't be paid, and rent is dropped whenever
            // sponsor is used.
            val useSponsor = confirm.useSponsor || !confirm.payable
            val fresh = confirm.copy(sponsor = q, useSponsor = useSponsor,
                                     useRent = confirm.useRent && !useSponsor, sponsorOk = true)
            model.screen = fresh
            // A fee at most 5% above the previous sponsor quote counts as unchanged.
            val applied = confirm.sponsor?.total?.let {
                // Integer form of new ≤ 1.05 × old: old 100, new 105 passes (10500 ≤ 10500), 106
                // fails. No previous quote counts as changed.
                q.total * BigInteger.valueOf(100) <= it * BigInteger.valueOf(105)
            } ?: false
            if (!applied) {
                model.feeNotice = Txt.t(R.string.sponsor_fee_updated,
                    Codec.formatUnits(q.total, confirm.tx.chain.usdtDecimals))
            }
            onDone(if (applied) fresh else null)
        } else {
            model.sendError = if (confirm.nativeOk) Txt.t(R.string.sponsor_unavailable,
                confirm.tx.chain.nativeSymbol) else null
            model.screen = confirm.copy(sponsor = null, useSponsor = false)
            onDone(null)
        }
    } finally {
        // Runs on the early returns too.
        model.quoteBusy = false
    }
}
