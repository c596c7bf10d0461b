package com.bratevan.wallet.ui

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.AddressSafety
import com.bratevan.wallet.chain.Chains
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TxCodec
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.SentTxStore
import java.math.BigInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WalletViewModel(application: Application) : AndroidViewModel(application) {
    internal lateinit var sentStore: SentTxStore
    internal lateinit var accountAddrs: SnapshotStateMap<Int, List<ChainAddress>>

    private var otherJob: Job? = null
    private var sendJob: Job? = null

    private val feeShortState: MutableState<FeeShort?> = mutableStateOf(null)
    private val otherNativeDoneState: MutableState<Boolean> = mutableStateOf(false)
    private val maxBusyState: MutableState<Boolean> = mutableStateOf(false)

    lateinit var otherNative: SnapshotStateMap<Int, BigInteger>
        private set

    /**
     * Cancels any pending prepare so its result can't replace this new form, and clears the busy,
     * error and fee-shortfall state left from an earlier attempt.
     */
    fun openSend(home: Screen.Home, from: ChainAddress, kind: TxKind, prefillTo: String) {
        sendJob?.cancel()
        setSendBusy(false)
        setSendError(null)
        setFeeShort(null)
        setScreen(Screen.Send(home, from, kind, prefillTo))
    }

    /** Opens a legal doc from anywhere, coming back to the current screen. */
    fun openLegal(doc: String) {
        setScreen(Screen.Legal(doc, screen))
    }

    /** In-app back to a known screen. NOT a finish. */
    fun goTo(s: Screen) {
        setSendError(null)
        setScreen(s)
    }

    /** In-app back to the wallet home — NOT activity finish. */
    fun backHome(home: Screen.Home) {
        // Cancels a pending prepare so it can't push a Confirm screen after the user has left the
        // send flow.
        sendJob?.cancel()
        setSendError(null)
        setScreen(home)
        refreshBalances(home.addresses)
    }

    /** In-app back: re-open the Send form with the prepared recipient and amount. */
    fun backToSend(c: Screen.Confirm) {
        val dec = if (c.tx.kind == TxKind.USDT) c.tx.chain.usdtDecimals else c.tx.chain.nativeDecimals
        val home = c.home
        // Throws if the home screen has no address on the transaction's chain; the Confirm screen
        // is expected to come from such a home.
        val from = home.addresses.first { it.chain.id == c.tx.chain.id }
        setScreen(Screen.Send(home, from, c.tx.kind, c.tx.to, Codec.formatUnits(c.tx.amount, dec)))
    }

    /** Same in-app back, but with the given amount filled in. */
    fun backToSendWithAmount(c: Screen.Confirm, amount: BigInteger) {
        val dec = if (c.tx.kind == TxKind.USDT) c.tx.chain.usdtDecimals else c.tx.chain.nativeDecimals
        setSendError(null)
        val home = c.home
        val from = home.addresses.first { it.chain.id == c.tx.chain.id }
        setScreen(Screen.Send(home, from, c.tx.kind, c.tx.to, Codec.formatUnits(amount, dec)))
    }

    /** Clears the send error and any fee shortfall. */
    fun clearSendError() {
        setSendError(null)
        setFeeShort(null)
    }

    internal fun setFeeShort(fs: FeeShort?) {
        feeShortState.value = fs
    }

    val feeShort: FeeShort?
        get() = feeShortState.value

    // ---------- own accounts + address book (autocomplete + memory) ----------

    /** The chain's address inside every account, keyed by account. */
    private fun ownAddresses(chainId: String): Map<Account, String> =
        accounts.mapNotNull { a -> accountAddrs[a.index]?.firstOrNull { it.chain.id == chainId }?.let { a to it.address } }.toMap()

    /**
     * Send-screen suggestions: the other accounts' addresses on this chain, plus
     * up to five addresses sent to before on this chain.
     */
    fun suggestions(from: ChainAddress): List<AddressSuggestion> {
        val own = ownAddresses(from.chain.id).filter { it.key.index != from.account }
        val ownList = own.map { (a, addr) -> AddressSuggestion(addr, a, 0, 0L) }
        // The sending account is left out above. Recent recipients skip the sender's own address
        // and any address already listed as an own account, so nothing appears twice. take(5) runs
        // after that filter, so up to five entries remain.
        val recent = sentStore.recipients(from.chain.id, from.chain.network.proxyPath)
            .filter { !AddressSafety.same(it.address, from.address) && own.values.none { o -> AddressSafety.same(o, it.address) } }
            .take(5)
            .map { AddressSuggestion(it.address, null, it.count, it.lastUsed) }
        return ownList + recent
    }

    /**
     * Everything known about the recipient: which of your accounts it is, how
     * often you've sent to it, and whether it's a look-alike of an address you
     * know (owned or sent-to).
     */
    fun recipientInfo(from: ChainAddress, to: String): RecipientInfo {
        val t = to.trim()
        val own = ownAddresses(from.chain.id)
        val ownAcct = own.entries.firstOrNull { AddressSafety.same(it.value, t) }?.key
        val history = sentStore.recipients(from.chain.id, from.chain.network.proxyPath)
        val count = history.firstOrNull { AddressSafety.same(it.address, t) }?.count ?: 0
        // Look-alike check only for unknown recipients, against your own and
        // previously-sent addresses.
        val decoys = if (ownAcct != null || count != 0) null
            else AddressSafety.findLookAlike(t, history.map { it.address } + own.values)
        return RecipientInfo(ownAcct, count, decoys)
    }

    /** Why the typed address can't be sent to from this chain address, or null if it can. */
    fun addressProblem(from: ChainAddress, to: String): String? {
        val t = to.trim()
        // A blank field reports no problem here; prepare rejects a blank recipient with its own
        // message.
        if (t.isEmpty()) return null
        // The checksum is tested before validity, so a miscased address gets the checksum message
        // rather than the generic one.
        if (from.chain.hasBadChecksum(t)) return Txt.t(R.string.addr_bad_checksum)
        if (from.chain.isValidAddress(t)) return if (t.equals(from.address, ignoreCase = true)) Txt.t(R.string.addr_self) else null
        // Valid on another chain: name which kind.
        val other = Chains.networksForAddress(t)
        // An address valid on several networks is reported as Tron first.
        if (other.any { it.id == TronAdapter.id }) return Txt.t(R.string.addr_is_tron)
        if (other.isNotEmpty()) return Txt.t(R.string.addr_is_evm)
        return Txt.t(R.string.addr_bad)
    }

    /** Whether the other accounts' native balances for the fee help have been loaded. */
    var otherNativeDone: Boolean
        get() = otherNativeDoneState.value
        internal set(value) { otherNativeDoneState.value = value }

    fun openFeeHelp(home: Screen.Home, chainId: String, need: BigInteger?, back: Screen) {
        setScreen(Screen.FeeHelp(home, chainId, need, back))
        // The previous job is cancelled before the map is cleared, so an older loop can't write
        // into the new results.
        otherJob?.cancel()
        otherNative.clear()
        otherNativeDone = false
        otherJob = viewModelScope.launch {
            // Native balance of this chain's address in every other account.
            for (a in accounts) {
                if (a.index == currentAccount) continue
                val addr = accountAddrs[a.index]?.firstOrNull { it.chain.id == chainId } ?: continue
                // A failed lookup is skipped, so a missing entry means unknown, not zero. Accounts
                // are queried one after another.
                runCatching { addr.chain.balances(addr.address) }.getOrNull()?.let { otherNative[a.index] = it.native }
            }
            // Set even when every lookup failed, so the screen stops waiting.
            otherNativeDone = true
        }
    }

    /** Fund the current account from another one: switch to account [index] and open
     *  a native-coin Send prefilled with the previous account's address on this chain. */
    fun fundFromAccount(index: Int, chainId: String) {
        // Read before switchAccount changes currentAccount, so this is the previous account's
        // address that will receive the funds.
        val target = accountAddrs[currentAccount]?.firstOrNull { it.chain.id == chainId } ?: return
        switchAccount(index)
        // Does nothing if the switch left a screen other than Home.
        val home = screen as? Screen.Home ?: return
        val from = home.addresses.firstOrNull { it.chain.id == chainId } ?: return
        openSend(home, from, TxKind.NATIVE, target.address)
    }

    fun prepare(s: Screen.Send, to: String, amountText: String, lookAlikeAck: Boolean = false) {
        val from = s.from
        val kind = s.kind
        val chain = from.chain
        setSendError(null)
        setFeeShort(null)
        // Checks run in a fixed order and the first failure sets the error and stops: update,
        // blank, address, look-alike, amount, balance.
        if (updateForced) {
            setSendError(Txt.t(R.string.send_update_required))
            return
        }
        if (to.isBlank()) {
            setSendError(Txt.t(R.string.send_need_address))
            return
        }
        addressProblem(from, to)?.let {
            setSendError(it)
            return
        }
        val info = recipientInfo(from, to)
        if (info.lookAlikeOf != null && !lookAlikeAck) {
            setSendError(Txt.t(R.string.lookalike_need_ack))
            return
        }
        val loaded = loadedBalances(chain.id)
        val dec = if (kind == TxKind.USDT) chain.usdtDecimals else chain.nativeDecimals
        val amount = TxCodec.parseUnits(amountText, dec) ?: run {
            setSendError(Txt.t(R.string.send_bad_amount, dec))
            return
        }
        // If balances for this chain aren't loaded, have is null and the amount is not checked
        // here.
        val have = loaded?.let { if (kind == TxKind.USDT) it.usdt else it.native }
        if (have != null && amount > have) {
            setSendError(Txt.t(R.string.send_insufficient, Codec.formatUnits(have, dec),
                if (kind == TxKind.USDT) "USDT" else chain.nativeSymbol))
            return
        }
        setSendBusy(true)
        sendJob = viewModelScope.launch {
            try {
                // Build the transaction and show it for confirmation.
                val tx = chain.prepare(kind, from.address, to.trim(), amount)
                setScreen(Screen.Confirm(s.home, tx, info))
            } catch (e: Exception) {
                setSendError(e.message)
            } finally {
                // Clears busy on success, failure and cancellation alike.
                setSendBusy(false)
            }
        }
    }

    var maxBusy: Boolean
        get() = maxBusyState.value
        internal set(value) { maxBusyState.value = value }
}
