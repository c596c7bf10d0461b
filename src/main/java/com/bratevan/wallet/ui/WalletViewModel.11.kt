package com.bratevan.wallet.ui

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.SignedTx
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.SponsoredTransfer
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.net.ProxyClient
import com.bratevan.wallet.update.UpdateInfo
import com.bratevan.wallet.update.UpdateManifest
import com.bratevan.wallet.update.Updater
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.SentLog
import com.bratevan.wallet.wallet.SentTxStore
import java.math.BigDecimal
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class WalletViewModel(application: Application) : AndroidViewModel(application) {

    private var lastUpdateCheck = 0L

    private var updateJob: Job? = null
    private val sentStore: SentTxStore
    private val settings: SharedPreferences
    private val client: ProxyClient
    private val updater: Updater

    private val accountAddrs: SnapshotStateMap<Int, List<ChainAddress>> = mutableStateMapOf()
    private val pool = HashMap<Pair<Int, Int>, List<ChainAddress>>()
    private var discoveryJob: Job? = null
    private var historyJob: Job? = null

    private var balanceJob: Job? = null
    private var pollJob: Job? = null
    private val balances = mutableStateMapOf<String, BalanceState>()

    val versionName: String = appVersion(application)

    var update by mutableStateOf<UpdateInfo?>(null)
        private set
    var updatePhase by mutableStateOf<UpdatePhase?>(null)
        private set
    var updateDialog by mutableStateOf(false)

    val updateForced: Boolean
        get() = update?.let { UpdateManifest.isForced(it, updater.currentVersionCode) } ?: false

    /** Returns the first unconfirmed sent transaction whose fate can't be settled yet; settles the others. */
    private fun pendingUnknown(chain: ChainAdapter, from: String): SentLog.Entry? {
        val path = chain.network.proxyPath
        val isTron = chain.id == TronAdapter.id
        // Entries are settled in order and the scan stops at the first one whose outcome stays
        // uncertain. Later entries wait for a later call.
        for (entry in sentStore.uncertain(chain.id, path, from)) {
            // Rent bundles are tried first, then fee-sponsored bundles, then relayed transfers.
            // Only a plain signed transaction reaches the status lookup below.
            val rent = TronSponsor.decodeRentRaw(entry.raw)
            if (rent != null) {
                try {
                    TronSponsor.submitRent(client, rent.quote, rent.payTx, rent.mainTx)
                    sentStore.markSent(chain.id, path, entry.txid)
                } catch (e: NetworkUncertainException) {
                    // The network gave no clear answer, so the entry stays uncertain and blocks
                    // further settling.
                    return entry
                } catch (e: ChainException) {
                    // A rejected resubmit may mean it already landed. If the lookup itself fails,
                    // the outcome is still unknown and the entry is kept.
                    val onChain = runCatching { chain.isKnown(client, entry.txid) }.getOrNull() ?: return entry
                    if (onChain) {
                        sentStore.markSent(chain.id, path, entry.txid)
                    } else {
                        sentStore.remove(chain.id, path, entry.txid)
                    }
                }
                continue
            }
            val saved = TronSponsor.decodeRaw(entry.raw)
            if (saved != null) {
                try {
                    TronSponsor.submit(client, saved.quote, saved.feeTx, saved.mainTx)
                    sentStore.markSent(chain.id, path, entry.txid)
                } catch (e: NetworkUncertainException) {
                    return entry
                } catch (e: ChainException) {
                    val onChain = runCatching { chain.isKnown(client, entry.txid) }.getOrNull() ?: return entry
                    if (onChain) {
                        sentStore.markSent(chain.id, path, entry.txid)
                    } else {
                        sentStore.remove(chain.id, path, entry.txid)
                    }
                }
                continue
            }
            val sponsored: Pair<FeeQuote, JSONObject>? = SponsoredTransfer.decodeRaw(entry.raw)
            val spec: SponsorSpec? = chain.network.sponsor
            if (sponsored != null && spec != null) {
                try {
                    val relayedId = SponsoredTransfer.submit(client, spec, sponsored.first, sponsored.second)
                    // A null relay id is treated as never sent, so the entry is dropped rather
                    // than kept pending.
                    if (relayedId == null) {
                        sentStore.remove(chain.id, path, entry.txid)
                    } else {
                        sentStore.markSubmitted(chain.id, path, entry.txid, relayedId)
                    }
                } catch (e: NetworkUncertainException) {
                    return entry
                } catch (e: ChainException) {
                    sentStore.remove(chain.id, path, entry.txid)
                }
                continue
            }
            // Anything other than Pending counts as found, even if isKnown is false.
            val found = runCatching {
                chain.isKnown(client, entry.txid) || chain.txStatus(client, entry.txid) != TxStatus.Pending
            }.getOrNull() ?: return entry
            val now = System.currentTimeMillis()
            when (SentLog.resolve(entry, found, isTron, now)) {
                SentLog.Resolution.ON_CHAIN -> sentStore.markSent(chain.id, path, entry.txid)
                SentLog.Resolution.NEVER_SENT -> sentStore.remove(chain.id, path, entry.txid)
                SentLog.Resolution.UNKNOWN -> {
                    val raw = entry.raw
                    // Without raw bytes, or once rebroadcast is no longer allowed, nothing more
                    // can be done and the entry blocks.
                    if (raw == null || !SentLog.canRebroadcast(entry, isTron, now)) return entry
                    try {
                        // The same signed bytes and txid are resent, so a duplicate can't create a
                        // second transfer.
                        chain.broadcast(client, SignedTx(raw, entry.txid, entry.expires))
                        sentStore.markSent(chain.id, path, entry.txid)
                    } catch (e: NetworkUncertainException) {
                        return entry
                    } catch (e: ChainException) {
                        sentStore.remove(chain.id, path, entry.txid)
                    }
                }
            }
        }
        return null
    }

    fun loadAllHistory(addresses: List<ChainAddress>) {
        // Cancelling first keeps an older, slower load from overwriting newer results.
        historyJob?.cancel()
        historyBusy = true
        historyErrors = emptyList()
        historyJob = viewModelScope.launch {
            val records = mutableListOf<ChainRecord>()
            val errors = mutableListOf<String>()
            for (address in addresses) {
                try {
                    records += address.chain.history(client, address.address)
                } catch (e: ChainException) {
                    // One failing address doesn't drop the records already gathered from the
                    // others.
                    errors += e.message.orEmpty()
                }
            }
            history = records
            historyErrors = errors
            historyBusy = false
        }
    }

    fun viewMnemonic(home: Screen.Home, cred: Credential) {
        viewModelScope.launch {
            screen = home.copy(cred = cred)
        }
    }

    fun wipe() {
        // Background jobs stop before the state is cleared, so they can't write data back into it.
        balanceJob?.cancel()
        historyJob?.cancel()
        pollJob?.cancel()
        balances.clear()
        history = null
        accountAddrs.clear()
        pool.clear()
        discoveryJob?.cancel()
        viewModelScope.launch {
            // The store is cleared before the screen switches to onboarding.
            sentStore.clear()
            screen = Screen.Onboarding
        }
    }

    /** Random id generated once and kept in the settings. */
    private fun installId(): String =
        settings.getString("client_id", null) ?: UUID.randomUUID().toString().also {
            // apply() writes asynchronously. The id is already returned, so later reads see the
            // same value.
            settings.edit().putString("client_id", it).apply()
        }

    private fun appVersion(app: Application): String =
        runCatching { app.packageManager.getPackageInfo(app.packageName, 0).versionName }.getOrNull() ?: "?"

    fun checkUpdate(manual: Boolean) {
        val now = SystemClock.elapsedRealtime()
        // Checks and downloads share updateJob, so only one of them runs at a time.
        if (updateJob?.isActive == true) return
        // Zero means no check has happened yet. Elapsed realtime keeps the interval safe from
        // wall-clock changes.
        if (!manual && lastUpdateCheck != 0L && now - lastUpdateCheck < UPDATE_INTERVAL_MS) return
        // The time is stamped before the request, so a failed automatic check still waits the full
        // interval.
        lastUpdateCheck = now
        // Automatic checks stay silent. Only a manual check reports its progress and result.
        if (manual) updatePhase = UpdatePhase.Checking
        updateJob = viewModelScope.launch {
            try {
                val info = updater.check()
                update = info
                if (info == null) {
                    if (manual) updatePhase = UpdatePhase.UpToDate
                } else {
                    if (manual) updatePhase = null
                    updateDialog = true
                }
            } catch (e: Exception) {
                if (manual) updatePhase = UpdatePhase.Failed(e.message.orEmpty())
            }
        }
    }

    fun downloadUpdate() {
        val info = update ?: return
        // A check still running blocks the download until it finishes.
        if (updateJob?.isActive == true) return
        updatePhase = UpdatePhase.Downloading(0L, info.size)
        updateJob = viewModelScope.launch {
            try {
                updater.download(info) { done, total -> updatePhase = UpdatePhase.Downloading(done, total) }
                updatePhase = UpdatePhase.ReadyToInstall(info.version)
            } catch (e: Exception) {
                updatePhase = UpdatePhase.Failed(e.message.orEmpty())
            }
        }
    }

    fun canInstallUpdate(): Boolean {
        val permitted = updater.canInstall()
        return permitted
    }

    fun installPermissionIntent(): Intent {
        val intent = updater.permissionIntent()
        return intent
    }

    fun installIntent(): Intent? {
        // Returns null when there's no offer or the download isn't present.
        val notices = updater.downloaded(update ?: return null)
        if (notices == null) return null
        return updater.installIntent(notices)
    }

    fun updateNotes(info: UpdateInfo): String {
        val locale = Locale.getDefault().language
        return UpdateManifest.notesFor(info, locale)
    }

    private companion object {
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        const val UPDATE_INTERVAL_MS = 6 * 60 * 60 * 1000L  // automatic checks run at most every 6h
    }

    private data class RefreshOutcome(val changed: Boolean, val throttled: Boolean)

    data class Total(val value: BigDecimal, val complete: Boolean)
}
