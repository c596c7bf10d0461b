package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.PriceCodec
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.i18n.Txt
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Re-quote the free-transfer (TRX rent) leg in the background while the Confirm screen is
 * showing:
 *  - a quote for a screen the user has since left is discarded, using THIS screen instance's
 *    frozen [spec];
 *  - a usable offer always replaces the rent on the screen. If the TOTAL moved more than 5%
 *    (or there was no earlier quote) a fee notice is raised and [onDone] gets null; a smaller
 *    shift hands back the updated screen quietly;
 *  - no offer, or one the native balance can't cover, reports an error and drops the rent leg.
 * The `finally` clears [WalletViewModel.quoteBusy].
 */
internal suspend fun requoteRent(
    vm: WalletViewModel,
    c: Screen.Confirm,
    onDone: (Screen.Confirm?) -> Unit,
    spec: SponsorSpec,
) {
    try {
        val rent = withContext(Dispatchers.IO) { RentQuote(vm, spec, c)() }
        // Identity, not equality: an equal copy installed since the fetch began still counts as a
        // different screen.
        if (vm.screen !== c) return // user left/replaced the tx: don't touch another send
        val have = vm.loadedBalances(c.tx.chain.id)?.native
        // With no loaded balance the offer is accepted unchecked; otherwise the native balance
        // must reach trxNeeded.
        if (rent != null && (have == null || have >= rent.trxNeeded)) {
            val updated = c.copy(rent = rent)
            vm.screen = updated
            val old = c.rent?.quote?.total
            // Only a rise over 5% counts, and any drop stays quiet. Old 200, new 210: 21000 <=
            // 21000, so quiet; new 211 raises the notice. No earlier quote always notifies.
            val smallShift = old != null &&
                rent.quote.total * BigInteger.valueOf(100) <=
                old * BigInteger.valueOf(105) // within 5%: keep quiet
            if (!smallShift) {
                vm.feeNotice = Txt.t(
                    R.string.rent_fee_updated,
                    PriceCodec.formatCoin(rent.quote.total, c.tx.chain.nativeDecimals),
                )
            }
            onDone(if (smallShift) updated else null)
        } else {
            vm.sendError = Txt.t(R.string.rent_unavailable)
            vm.screen = c.copy(
                rent = null,
                sponsorOk = c.sponsor != null && !c.nativeOk && c.sponsorOk ||
                    (!c.nativeOk && c.sponsor != null && c.sponsorOk),
                useRent = false,
            )
            onDone(null)
        }
    } finally {
        // Cleared on every path, including the early return and a thrown fetch.
        vm.quoteBusy = false
    }
}
