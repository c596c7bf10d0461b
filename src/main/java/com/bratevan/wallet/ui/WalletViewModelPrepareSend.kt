package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.Balances
import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.chain.TxCodec
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.SentLog
import java.math.BigDecimal
import java.math.BigInteger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares a send: estimates the self-paid transaction, asks the sponsor
 * for a USDT fee quote and a rental offer, checks for a duplicate and
 * lands on [Screen.Confirm] with the cheapest affordable payer marked.
 * On failure only [WalletViewModel.sendError] is set; `sendBusy` is
 * always cleared at the end.
 */
internal suspend fun WalletViewModel.prepareSend(
    chain: ChainAdapter,
    kind: TxKind,
    from: ChainAddress,
    loaded: Balances?,
    amount: BigInteger,
    to: String,
    s: Screen.Send,
    info: RecipientInfo
) {
    try {
        // A previous send whose outcome is still unknown blocks a new one.
        val unknown = withContext(Dispatchers.IO) {
            pendingUnknownEntry(this@prepareSend, chain, from)
        }
        if (unknown != null) {
            val left = SentLog.minutesLeft(unknown, chain.id == TronAdapter.id, System.currentTimeMillis())
            sendError = if (left != null) Txt.t(R.string.send_prev_unknown_tron, left)
                        else Txt.t(R.string.send_prev_unknown)
            return
        }
        val sp = sponsorFor(chain, kind, from.address)
        var estimateError: ChainException? = null
        val selfPaid: PreparedTx? = try {
            withContext(Dispatchers.IO) {
                prepareTransfer(chain, this@prepareSend, from, to, kind, amount)
            }
        } catch (e: ChainException) {
            // Without a sponsor the estimate failure is final.
            if (sp == null) throw e
            estimateError = e
            null
        }
        val quote: FeeQuote? = sp?.let { spec ->
            withContext(Dispatchers.IO) { quoteSponsorWithRetry(this@prepareSend, chain, spec, from, to, amount) }
        }
        // A rental is only offered on Tron to a funded wallet that doesn't own the sponsor.
        val rent: TronSponsor.RentOffer? = sp?.takeIf {
            chain.id == TronAdapter.id &&
                (loaded?.native?.signum() ?: 0) > 0 &&
                !TronSponsor.isOwner(it, from.address)
        }?.let { spec ->
            withContext(Dispatchers.IO) { rentTronSponsor(this@prepareSend, spec, from, to, amount) }
        }
        val usdtHave = loaded?.usdt
        val nativeHave = loaded?.native
        // USDT must cover the amount plus the whole quoted fee. For example, sending 10 with a fee
        // of 1.5 needs at least 11.5.
        val usdtOk = quote != null && (usdtHave == null || usdtHave >= amount + quote.total)
        val rentOk = rent != null && (nativeHave == null || nativeHave >= rent.trxNeeded)
        val need = selfPaid?.let {
            TxCodec.feeNeeded(it.kind, it.amount, it.feeExpected, it.feeMax, chain.id == TronAdapter.id)
        }
        // need is non-null whenever selfPaid is. An unknown balance counts as enough, so a null
        // nativeHave never blocks a payer.
        val nativeOk = selfPaid != null && !selfPaid.feeCapTooLow && (nativeHave == null || need!! <= nativeHave)
        // Only native sends stop here. A token send whose own fee is unaffordable can still go
        // through the sponsor.
        if (selfPaid != null && kind == TxKind.NATIVE && !nativeOk) {
            if (selfPaid.feeCapTooLow) {
                sendError = Txt.t(R.string.send_fee_cap)
            } else {
                // nativeHave is non-null here: nativeOk failed with a usable fee cap only because
                // need exceeds a known balance.
                feeShort = FeeShort(chain.id, need!!, nativeHave!!)
                sendError = Txt.t(
                    R.string.send_fee_short,
                    chain.nativeSymbol,
                    Codec.formatUnits(need, chain.nativeDecimals),
                    Codec.formatUnits(nativeHave, chain.nativeDecimals)
                )
            }
            return
        }
        // No payer is possible. The estimate error is shown, and it may be null if the estimate
        // returned nothing.
        if (selfPaid == null && quote == null && rent == null) {
            sendError = estimateError?.message
            return
        }
        // Sponsored-only send: a bare transaction without own fees.
        val p = selfPaid ?: PreparedTx(
            chain, kind, from.address, to.trim(), amount, BigInteger.ZERO, BigInteger.ZERO
        )
        val dup = withContext(Dispatchers.IO) { isDuplicateTx(this@prepareSend, p, from) }
        // Clears the notice from any earlier prepare before a new Confirm screen is shown.
        feeNotice = null
        // Each affordable payer with its cost in USDT; the cheapest is suggested.
        val costs = listOfNotNull(
            rent?.takeIf { rentOk }?.let {
                "rent" to (nativeUsdt(chain, it.trxNeeded) ?: BigDecimal.ZERO)
            },
            quote?.takeIf { usdtOk }?.let {
                "usdt" to BigDecimal(it.total, chain.usdtDecimals)
            },
            selfPaid?.takeIf { nativeOk }?.let {
                "native" to (nativeUsdt(chain, it.feeExpected) ?: BigDecimal.valueOf(Long.MAX_VALUE))
            }
        )
        // Ties go to the earliest entry, so the order is rent, then USDT, then native. A rent with
        // no known price counts as free and wins; a native fee with no known price counts as
        // Long.MAX_VALUE and loses.
        val best = costs.minByOrNull { it.second }?.first
        screen = Screen.Confirm(
            s.home, p, dup, info, quote,
            best == "usdt", nativeOk, rent, best == "rent",
            usdtOk, rentOk, selfPaid != null && !selfPaid.feeCapTooLow, need,
            if (costs.size > 1) best else null
        )
    } catch (e: ChainException) {
        sendError = e.message
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation isn't turned into an error message by the
        // Throwable branch.
        throw e
    } catch (e: Throwable) {
        sendError = Txt.t(R.string.err_estimate_failed, e.javaClass.simpleName)
    } finally {
        sendBusy = false
    }
}
