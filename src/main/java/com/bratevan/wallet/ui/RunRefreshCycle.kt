package com.bratevan.wallet.ui

import android.os.SystemClock
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.RateLimitedException
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.ChainAddress
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The actual pull → IO workers → parallel join work for one refresh. kotlin-coroutines: the
 * per-chain pulls fan out in parallel via awaitAll, so the screen returns when the slowest
 * chain answers, not the sum.
 *
 * Each per-chain balance fetch runs on the IO dispatcher. The mutable flags (`changed`,
 * `throttled`) are written by the parallel children and read only after `awaitAll`, so access
 * is ordered.
 */
internal suspend fun runRefreshCycle(
    vm: WalletViewModel,
    isInteractive: Boolean,
    targets: List<ChainAddress>,
): WalletViewModel.RefreshOutcome = coroutineScope {
    if (isInteractive) vm.updating = true
    var changed = false
    var throttled = false
    // kotlin-coroutines: async { … } = fork a worker; the Deferred is a handle you
    // await() for the result (or cancel); awaitAll() joins them all in parallel.
    // Prices fork alongside the per-chain pulls.
    val priceJob = async { vm.refreshPrices() }
    try {
        val deferred = targets.map { a ->
            async {
                val key = a.chain.id
                val previous = vm.balances[key].let {
                    when (it) {
                        is BalanceState.Loaded -> it
                        is BalanceState.Failed -> it.last // last-known is kept when Failed
                        else -> null
                    }
                }
                // Only surface "Scanning…" on the very first pull. An already-Loaded chain
                // stays on its cached numbers while the fresh pull runs.
                if (previous == null) vm.balances[key] = BalanceState.Loading
                val next = try {
                    val fresh = withContext(Dispatchers.IO) { a.chain.fetchBalances(vm.client, a.address) }
                    // With no previous value this is always true, so a first successful pull
                    // always reports a change.
                    if (previous?.balances != fresh) changed = true
                    BalanceState.Loaded(fresh, System.currentTimeMillis())
                } catch (e: RateLimitedException) {
                    // Throttling is reported through `throttled`; the prior value is kept as last.
                    throttled = true
                    // A null message leaves an empty string here, unlike the ChainException
                    // branch's fallback text.
                    BalanceState.Failed(e.message ?: "", last = previous)
                } catch (e: ChainException) {
                    BalanceState.Failed(e.message ?: Txt.t(R.string.err_query_failed), last = previous)
                } catch (e: CancellationException) {
                    // Must come before the Throwable catch, or cancellation would be turned into a
                    // Failed state and the scope would not stop.
                    throw e // cancellation must not be swallowed
                } catch (e: Throwable) {
                    // Any other error still degrades to that chain's Failed instead of
                    // failing the whole join.
                    BalanceState.Failed(
                        Txt.t(
                            R.string.err_query_failed_x,
                            e.javaClass.simpleName,
                        ),
                        last = previous,
                    )
                }
                // A failed background poll keeps the last-known numbers as Loaded: Failed is
                // shown only when a visible pull fails, or there is no prior value to hold on to.
                val result = if (next is BalanceState.Failed && !isInteractive && previous != null) previous else next
                vm.balances[key] = result
                // Stamped on failure too, so this records the last attempt, not the last success.
                vm.lastChecked[key] = SystemClock.elapsedRealtime()
            }
        }
        deferred.awaitAll()
        // A throw from refreshPrices propagates out of this function, so no RefreshOutcome is
        // returned for that cycle.
        priceJob.await()
    } finally {
        if (isInteractive) vm.updating = false
        // Set even when the cycle throws or is cancelled.
        vm.lastRefreshAt = SystemClock.elapsedRealtime()
    }
    WalletViewModel.RefreshOutcome(changed = changed, throttled = throttled)
}
