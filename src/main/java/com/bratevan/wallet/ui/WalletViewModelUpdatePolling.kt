package com.bratevan.wallet.ui

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Periodisk saldouppdatering med jitter (±20 %) och adaptiv backoff.

internal suspend fun CoroutineScope.updatePolling(model: WalletViewModel) {
    var pollMs = WalletViewModel.POLL_MIN // basintervall, adaptivt
    while (isActive) {
        // Upper bound of nextLong is exclusive, so +1 keeps jitter symmetric: 30000 ms gives
        // 24000..36000 ms.
        delay(pollMs + Random.nextLong(-pollMs / 5, pollMs / 5 + 1))
        val now = SystemClock.elapsedRealtime()
        // Sluta polla efter tre minuter utan interaktion.
        if (now - model.lastInteraction > WalletViewModel.IDLE_STOP) break
        val home = model.screen as? Screen.Home ?: break
        // En pågående uppdatering körs klart; intervallet lämnas orört.
        if (model.balanceJob?.isActive == true) continue
        val due = home.addresses.filter {
            // Hot addresses are always due; others once their chain is two minutes stale, and a
            // never-checked chain counts from 0, so it is due.
            model.isHot(it) || now - (model.lastChecked[it.chain.id] ?: 0L) >= WalletViewModel.COLD_INTERVAL
        }
        if (due.isEmpty()) { pollMs = WalletViewModel.POLL_MIN; continue }
        var out = WalletViewModel.RefreshOutcome(false, false)
        val job = model.viewModelScope.launch { out = model.runPollingRefresh(due) }
        model.balanceJob = job
        job.join()
        // Quiet rounds double the interval up to the cap: 30 s, 60 s, 120 s.
        pollMs = when {
            out.throttled -> WalletViewModel.POLL_MAX // leverantören stryper: full backoff
            out.changed -> WalletViewModel.POLL_MIN    // ändring: tillbaka till basintervallet
            else -> min(pollMs * 2, WalletViewModel.POLL_MAX)
        }
    }
}
