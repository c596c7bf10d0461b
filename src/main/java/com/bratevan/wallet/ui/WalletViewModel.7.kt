package com.bratevan.wallet.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.SponsoredTransfer
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.chain.TxRecord
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.net.ProxyClient
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.SentTxStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.math.BigInteger

class WalletViewModel(
    application: Application,
    /** True after at least one wallet exists — selects the Home screen root. */
    val walletExists: Boolean,
    internal val sentStore: SentTxStore = SentTxStore(application),
    /** Relay client for the sponsor services. */
    internal val client: ProxyClient = ProxyClient(requestTimeoutMs = 5_000),
) : AndroidViewModel(application) {

    /** The transaction we've already posted — a second tap on OK isn't a second send. */
    private var submitted by mutableStateOf<PreparedTx?>(null)
    /**
     * Set while a send coroutine runs. The send paths check it together with sendBusy and
     * submitted, so no second send starts while one is still active.
     */
    private var sendJob: Job? = null
    /**
     * Plain SharedPreferences, not the encrypted store: this only records which addresses
     * have already used fee-free sponsorship.
     */
    private val aaPrefs: SharedPreferences by lazy {
        // MODE_PRIVATE keeps the file readable only by this app.
        getApplication<Application>().getSharedPreferences("aa_state", Context.MODE_PRIVATE)
    }

    /** Fills in the largest native amount that can be sent to [to], once the address is valid. */
    fun maxNative(s: Screen.Send, to: String, onAmount: (String) -> Unit) {
        val chain = s.from.chain
        sendError = null
        feeShort = null
        // Returns without an error when balances aren't loaded yet.
        val native = loadedBalances(chain.id)?.native ?: return
        // maxSendable takes the recipient, so a blank or invalid address is refused before any
        // work starts.
        if (to.isBlank() || addressProblem(s.from, to) != null) {
            sendError = Txt.t(R.string.send_max_need_address)
            return
        }
        // The finally clears this on success, on failure and on cancellation.
        maxBusy = true
        viewModelScope.launch {
            try {
                onAmount(chain.maxSendable(native, s.from.address, to))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                sendError = e.sendMessage()
            } finally {
                maxBusy = false
            }
        }
    }

    /** Whether the same transfer from this address was already sent in the last ten minutes. */
    internal fun isRecentDuplicate(p: PreparedTx, account: Int): Boolean {
        // 600_000 ms is ten minutes. A record exactly at the boundary still counts.
        val since = System.currentTimeMillis() - 600_000L
        // The last argument is true only for account index 0. Addresses are compared ignoring
        // case, but amount and kind must match exactly.
        return sentStore.list(p.chain.id, p.chain.network.proxyPath, p.from, account == 0).any {
            it.timeMillis >= since && it.kind == p.kind && it.amount == p.amount &&
                it.counterparty.equals(p.to, ignoreCase = true)
        }
    }

    /**
     * Compares by identity. A Confirm rebuilt with copy() still holds the same tx object, so
     * switching the fee route or refreshing a quote keeps the transaction marked as sent.
     */
    fun alreadySubmitted(c: Screen.Confirm): Boolean = submitted === c.tx

    /** OK in Confirm: routes to rent, sponsorship or a plain signed send. */
    fun confirmSend(c: Screen.Confirm, cred: Credential) {
        if (c.useRent) {
            confirmTronRent(c, cred)
            return
        }
        if (c.useSponsor) {
            if (c.tx.chain.id == TronAdapter.id) confirmTronSponsored(c, cred) else confirmSponsored(c, cred)
            return
        }
        val p = c.tx
        // Any running send, or this same transaction already posted, makes the tap do nothing.
        if (sendBusy || sendJob?.isActive == true || submitted === p) return

        // Set before the coroutine starts, so a second tap in the same frame already fails the
        // guard above.
        submitted = p
        val wallet = c.home.addresses.firstOrNull { it.chain.id == p.chain.id && it.address == p.from }
        val account = accounts.firstOrNull { it.index == wallet?.account }
        sendBusy = true
        sendError = null
        // Non-null once the network returned an id. If storing the record or changing screen fails
        // after that, submitted stays set and the same transaction can't be confirmed again.
        var saved: String? = null
        sendJob = viewModelScope.launch {
            try {
                // A missing account throws IllegalStateException here, which the catch below turns
                // into an error while submitted is cleared.
                val id = p.chain.send(p, account ?: error("no key"), cred)
                saved = id
                sentStore.add(TxRecord(
                    id = id,
                    chainId = p.chain.id, proxyPath = p.chain.network.proxyPath,
                    from = p.from, kind = p.kind,
                    counterparty = p.to,
                    amount = p.amount,
                    timeMillis = System.currentTimeMillis()))
                setScreen(Screen.Sent(cred, id, p, c.home))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                sendError = e.sendMessage()
                // Nothing went out: the same transaction may be confirmed again.
                if (saved == null) submitted = null
            } finally {
                sendBusy = false
            }
        }
    }

    // ── Fee-free sponsorship ─────────────────────────────────────────────────

    /** Whether this account has used fee-free sponsorship on this chain before. */
    fun isFirstSponsored(chain: ChainAdapter, address: String): Boolean =
        chain.id != TronAdapter.id &&
            !aaPrefs.getBoolean("${chain.id}|${chain.network.proxyPath}|${address.lowercase()}", false)

    /** From now on, this address isn't "new". */
    internal fun markSponsoredUsed(chain: ChainAdapter, address: String) {
        // apply() writes in the background. Reads in this process see the new value at once.
        aaPrefs.edit().putBoolean("${chain.id}|${chain.network.proxyPath}|${address.lowercase()}", true).apply()
    }

    /** Quote from the network's sponsor: Tron's own service, or the sponsored-transfer relay elsewhere. */
    private fun sponsorQuote(
        chain: ChainAdapter,
        spec: SponsorSpec,
        from: String,
        to: String,
        amount: BigInteger,
    ): FeeQuote = if (chain.id == TronAdapter.id)
        TronSponsor.quote(client, spec, from, to, amount)
    else SponsoredTransfer.quote(client, spec, from, to, amount)

    /**
     * The network's sponsor, when this send should try it: USDT only, and outside Tron not
     * from the sponsor's own fee recipient.
     */
    fun sponsorFor(
        chain: ChainAdapter,
        kind: TxKind,
        from: String,
    ): SponsorSpec? = chain.network.sponsor?.takeIf { spec ->
        kind == TxKind.USDT &&
            if (chain.id == TronAdapter.id) true
            else !from.equals(spec.feeRecipient, ignoreCase = true)
    }

    /** True on Tron when [from] owns the network's sponsor. */
    fun isFeeOwner(chain: ChainAdapter, from: String): Boolean =
        chain.id == TronAdapter.id &&
            chain.network.sponsor?.let {
                TronSponsor.isOwner(it, from)
            } == true

    /** Toggle in Confirm: this send is with free or regular node fee. */
    fun setPayWithUsdt(c: Screen.Confirm, on: Boolean) {
        if (sendBusy) return
        // Switching to a route is refused unless that route's quote is present and valid.
        // Switching off is refused when the native balance can't cover the fee.
        if (on && (c.sponsor == null || !c.sponsorOk)) return
        if (!on && !c.nativeOk) return
        sendError = null
        feeNotice = null
        // Sponsor and rent are exclusive: turning either on turns rent off here.
        setScreen(c.copy(useSponsor = on, useRent = false))
    }

    /** True while a quote request is in flight. */
    var quoteBusy by mutableStateOf(false)
        internal set

    /** Fetches a fresh rent offer for [c] in the background. */
    fun requoteRent(c: Screen.Confirm, onDone: (Screen.Confirm) -> Unit) {
        val spec = c.tx.chain.network.sponsor ?: return
        // quoteBusy is shared with requote, so only one rent or sponsor quote is in flight at a
        // time.
        if (quoteBusy) return
        quoteBusy = true
        viewModelScope.launch {
            try {
                val offer = TronSponsor.quoteRent(client, spec, c.tx.from, c.tx.to, c.tx.amount)
                // Built from the c passed in, not from the screen now showing.
                val now = c.copy(rent = offer, rentOk = true)
                setScreen(now)
                onDone(now)
            } catch (_: Exception) {
                // The old offer stays on screen until it expires.
            } finally {
                quoteBusy = false
            }
        }
    }

    /** Toggle in Confirm: send with trx and rent (not free). */
    fun setPayRent(c: Screen.Confirm) {
        // Refused mid-send or without a valid rent offer. Enabling rent always disables
        // sponsorship.
        if (sendBusy || c.rent == null || !c.rentOk) return
        sendError = null; feeNotice = null
        setScreen(c.copy(useSponsor = false, useRent = true))
    }

    /** Notice about the fee route, shown in Confirm. */
    var feeNotice by mutableStateOf<String?>(null)
        internal set

    /**
     * Fetches a fresh quote and replaces the one in [c]. With [silent] the old quote stays on the
     * screen if the wire fails and no error is shown.
     */
    fun requote(c: Screen.Confirm, silent: Boolean = false, onDone: (Screen.Confirm) -> Unit = {}) {
        val spec = c.tx.chain.network.sponsor ?: return
        if (quoteBusy) return
        quoteBusy = true
        // A silent requote leaves an error already on screen in place.
        if (!silent) sendError = null
        viewModelScope.launch {
            try {
                val quote = sponsorQuote(c.tx.chain, spec, c.tx.from, c.tx.to, c.tx.amount)
                setScreen(c.copy(sponsor = quote, sponsorOk = true))
                // onDone gets the same updated copy that was put on screen.
                onDone(c.copy(sponsor = quote, sponsorOk = true))
            } catch (_: Exception) {
                // Silent: the unchanged quote still works for a while; try again next tick.
                if (!silent) sendError = Txt.t(R.string.sponsor_quote_expired)
            } finally { quoteBusy = false }
        }
    }

    /** Sponsored USDT send outside Tron, through the sponsored-transfer relay. */
    private fun confirmSponsored(c: Screen.Confirm, cred: Credential) {
        val p = c.tx
        val q = c.sponsor ?: return
        val net = p.chain.network
        val spec = net.sponsor ?: return
        if (sendBusy || sendJob?.isActive == true || submitted === p) return

        // Expired quotes are rejected before submitted is set, so the user can requote and confirm
        // the same transaction.
        val expiresIn = q.secondsLeft(System.currentTimeMillis())
        if (expiresIn <= 0) {
            sendError = Txt.t(R.string.sponsor_quote_expired)
            return
        }

        submitted = p
        val wallet = c.home.addresses.firstOrNull { it.chain.id == p.chain.id && it.address == p.from }
        val account = accounts.firstOrNull { it.index == wallet?.account }
        sendBusy = true
        sendError = null
        var opHash: String? = null
        sendJob = viewModelScope.launch {
            // The operation hash stands in for a transaction id until the relay mines it.
            suspend fun record(tx: PreparedTx, hash: String) {
                opHash = hash
                sentStore.add(TxRecord(
                    id = hash,
                    chainId = tx.chain.id, proxyPath = tx.chain.network.proxyPath,
                    from = tx.from, kind = tx.kind,
                    counterparty = tx.to,
                    amount = tx.amount,
                    timeMillis = System.currentTimeMillis()))
                setScreen(Screen.SponsoredSent(cred, net, hash, p, c.home))
            }
            try {
                val hash = SponsoredTransfer.send(client, spec, q, p, account ?: error("no key"), cred)
                // Marked before the record is stored, so the address counts as used even if
                // storing the record or switching screen then fails.
                markSponsoredUsed(p.chain, p.from)
                record(p, hash)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                sendError = e.sendMessage()
                // No operation hash means the relay returned nothing, so a retry is allowed.
                if (opHash == null) submitted = null
            } finally {
                sendBusy = false
            }
        }
    }

    /** Tron entry point: the sponsor pays the fee for the transfer. */
    private fun confirmTronSponsored(c: Screen.Confirm, cred: Credential) {
        val p = c.tx
        val q = c.sponsor ?: return
        val net = p.chain.network
        val spec = net.sponsor ?: return
        if (sendBusy || sendJob?.isActive == true || submitted === p) return

        // Same expiry check as the relay path. Nothing is marked as submitted yet.
        val expiresIn = q.secondsLeft(System.currentTimeMillis())
        if (expiresIn <= 0) {
            sendError = Txt.t(R.string.sponsor_quote_expired)
            return
        }

        submitted = p
        val wallet = c.home.addresses.firstOrNull { it.chain.id == p.chain.id && it.address == p.from }
        val account = accounts.firstOrNull { it.index == wallet?.account }
        sendBusy = true
        sendError = null
        var savedId: String? = null
        sendJob = viewModelScope.launch {
            suspend fun record(tx: PreparedTx, id: String) {
                savedId = id
                sentStore.add(TxRecord(
                    id = id,
                    chainId = tx.chain.id, proxyPath = tx.chain.network.proxyPath,
                    from = tx.from, kind = tx.kind,
                    counterparty = tx.to,
                    amount = tx.amount,
                    timeMillis = System.currentTimeMillis()))
                setScreen(Screen.SponsoredSent(cred, net, id, p, c.home))
            }
            try {
                val s = p.chain.signTronSponsored(p, account ?: error("no key"), q, spec)
                val first = TronSponsor.submit(client, q, s.feeTx, s.mainTx)
                // A rejected pair never went out. submitted is cleared so OK works again, and the
                // finally still clears sendBusy after return@launch.
                if (first is TronSponsor.Result.Rejected) {
                    sendError = Txt.t(R.string.sponsored_no_usdt)
                    submitted = null
                    return@launch
                }
                // Only reached once the sponsor accepted the pair.
                markSponsoredUsed(p.chain, p.from)
                // Recorded before polling, so the history entry exists and submitted stays set
                // even if polling throws.
                record(p, s.mainId)
                pollTronSponsored(p, q, s, first)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                sendError = e.sendMessage()
                if (savedId == null) submitted = null
            } finally {
                sendBusy = false
            }
        }
    }

    /** Pays in TRX for rented energy instead of a free sponsored send. */
    private fun confirmTronRent(c: Screen.Confirm, cred: Credential) {
        val p = c.tx
        val offer = c.rent ?: return
        val q = offer.quote
        val net = p.chain.network
        val spec = net.sponsor ?: return
        if (sendBusy || sendJob?.isActive == true || submitted === p) return

        // The rent offer carries its own quote, and that quote's expiry decides here.
        val expiresIn = q.secondsLeft(System.currentTimeMillis())
        if (expiresIn <= 0) {
            sendError = Txt.t(R.string.sponsor_quote_expired)
            return
        }

        submitted = p
        val wallet = c.home.addresses.firstOrNull { it.chain.id == p.chain.id && it.address == p.from }
        val account = accounts.firstOrNull { it.index == wallet?.account }
        sendBusy = true
        sendError = null
        var savedId: String? = null
        sendJob = viewModelScope.launch {
            suspend fun record(tx: PreparedTx, id: String) {
                savedId = id
                sentStore.add(TxRecord(
                    id = id,
                    chainId = tx.chain.id, proxyPath = tx.chain.network.proxyPath,
                    from = tx.from, kind = tx.kind,
                    counterparty = tx.to,
                    amount = tx.amount,
                    timeMillis = System.currentTimeMillis()))
                setScreen(Screen.SponsoredSent(cred, net, id, p, c.home))
            }
            try {
                val s = TronSponsor.signRent(p, account ?: error("no key"), q, spec)
                val first = TronSponsor.submit(client, q, s.feeTx, s.mainTx)
                if (first is TronSponsor.Result.Rejected) {
                    sendError = Txt.t(R.string.sponsored_no_usdt)
                    submitted = null
                    return@launch
                }
                // The rent route pays in TRX, so it doesn't mark the address as having used
                // sponsorship.
                record(p, s.mainId)
                pollTronSponsored(p, q, s, first)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                sendError = e.sendMessage()
                if (savedId == null) submitted = null
            } finally {
                sendBusy = false
            }
        }
    }

    /** Waits for the sponsored transfer to land, resubmitting the same signed pair if needed. */
    internal suspend fun pollTronSponsored(
        p: PreparedTx,
        q: FeeQuote,
        s: TronSponsor.Signed,
        first: TronSponsor.Result,
    ) {
        // Each retry resubmits the same signed fee and main transactions, so the transfer keeps
        // the id s.mainId and is never signed twice.
        pollTronResult(p, s.mainId, first) { TronSponsor.submit(client, q, s.feeTx, s.mainTx) }
    }
}
