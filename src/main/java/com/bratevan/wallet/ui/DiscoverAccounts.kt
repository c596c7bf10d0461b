package com.bratevan.wallet.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Gap-limit scan: try successive account indices below 20 and stop once two
 * consecutive ones show no balance on any of their addresses.
 *
 * Each index is probed in parallel, one balance lookup per address. A lookup
 * that fails counts as neither used nor empty, so such an index does not
 * reset the gap and does not extend it either.
 */
internal suspend fun WalletViewModel.scanAccounts(previous: Job?, walletId: Int) {
    // Wait for the earlier scan so two scans never update the same state at once.
    previous?.join()
    var lastUsed = 0
    var emptyRun = 0
    var index = 1
    while (index < 20) {
        // The scan ends at the first index that has no pooled addresses.
        val addrs = pool[walletId to index] ?: break
        val results = coroutineScope {
            addrs.map { addr ->
                async {
                    // A failed lookup becomes null, which counts as neither true nor false below.
                    runCatching { withContext(Dispatchers.IO) { fetchUsedBalances(addr, this@scanAccounts) } }
                        .map { it.usdt.signum() > 0 || it.native.signum() > 0 }
                        .getOrNull()
                }
            }.awaitAll()
        }
        val used = results.any { it == true }
        if (used) {
            lastUsed = index
            emptyRun = 0
        } else if (results.all { it == false }) {
            emptyRun++
            if (emptyRun >= WalletViewModel.DISCOVERY_GAP) break
        }
        // else: an indeterminate index neither resets nor extends the gap
        index++
    }
    // No index had a balance, so nothing is added.
    if (lastUsed == 0) return
    val added = withContext(Dispatchers.IO) { addDiscoveredAccount(this@scanAccounts, walletId, lastUsed) }
    added.forEach { a ->
        pool[walletId to a.derivationIndex]?.let { addrs ->
            accountAddrs[a.index] = addrs.map { it.copy(account = a.index) }
        }
    }
    accounts = withContext(Dispatchers.IO) { loadStoredAccounts(this@scanAccounts) }
    discoveredAccounts += added.size
}
