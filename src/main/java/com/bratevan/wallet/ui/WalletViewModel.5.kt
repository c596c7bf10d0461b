package com.bratevan.wallet.ui

import android.app.Application
import android.os.SystemClock
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.Balances
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.AccountList
import com.bratevan.wallet.wallet.AccountStore
import com.bratevan.wallet.wallet.AppLock
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.MnemonicVault
import com.bratevan.wallet.wallet.WalletKind
import com.bratevan.wallet.wallet.WalletSecrets
import java.math.BigDecimal
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletViewModel(app: Application) : AndroidViewModel(app) {

    private companion object

    internal val vault = MnemonicVault(app)
    internal val lock = AppLock(app)
    internal val accountStore = AccountStore(app)
    internal val accountAddrs = mutableStateMapOf<Int, List<ChainAddress>>()
    internal val pool = HashMap<Pair<Int, Int>, List<ChainAddress>>()

    internal var discoveryJob: Job? = null

    private var valueNativeCoins = false

    private val balances = mutableStateMapOf<String, BalanceState>()
    private val expectingUntil = HashMap<String, Long>()
    internal var balanceJob: Job? = null
    internal var lastRefreshAt = 0L

    private var pollJob: Job? = null
    internal var lastInteraction = 0L

    private var backgroundAt = 0L
    private var inForeground = false

    private var historyJob: Job? = null
    private var sendJob: Job? = null
    private var walletVisible = false

    internal fun openWallet(addrs: List<ChainAddress>) {
        balanceJob?.cancel()
        balances.clear()
        history = null
        homeTab = 0
        refreshBalances(addrs)
        checkUpdate(manual = false)
    }

    fun enterWallet(addrs: List<ChainAddress>) {
        screen = Screen.Home(addrs)
    }

    fun unlock(pw: String) {
        val wait = lock.cooldownLeft()
        if (wait > 0) {
            // Round the remaining cooldown up to whole seconds, so 1001 ms shows as 2 s and never
            // as 0.
            unlockError = Txt.t(R.string.unlock_cooldown, (wait + 999) / 1000)
            return
        }
        if (!lock.verify(pw)) {
            // Read the cooldown again because this failed attempt may have just started one.
            val now = lock.cooldownLeft()
            unlockError = if (now > 0) {
                Txt.t(R.string.unlock_cooldown, (now + 999) / 1000)
            } else {
                Txt.t(R.string.unlock_wrong, lock.attemptsLeft())
            }
            return
        }
        unlockWith(Credential.Password(pw))
    }

    fun unlockWith(cred: Credential) {
        unlockError = null
        screen = Screen.Loading
        viewModelScope.launch {
            runCatching {
                val w = withContext(Dispatchers.IO) { openVault(cred) }
                // A vault that opens but cannot build the pool is reported as a corrupt wallet,
                // not as a wrong credential.
                runCatching { WalletPool(w, accounts) }.getOrElse {
                    throw IllegalStateException(Txt.t(R.string.err_wallet_corrupt), it)
                }
            }.onSuccess { built ->
                pool.clear()
                pool.putAll(built.pool)
                accountAddrs.clear()
                accountAddrs.putAll(built.accountAddrs)
                accountAddrs[currentAccount]?.let { openWallet(it) }
            }.onFailure {
                // Any failure returns to the unlock screen with the error shown.
                screen = Screen.Unlock
                unlockError = it.message ?: Txt.t(R.string.err_unlock_failed)
            }
        }
    }

    internal fun openVault(cred: Credential): WalletSecrets {
        // A legacy vault is migrated on first unlock: it is re-created under the password and
        // biometric unlock is switched off, so only a password credential can open it.
        if (vault.isLegacy()) {
            val pw = (cred as? Credential.Password)?.value
                ?: throw IllegalStateException("legacy vault needs password")
            val words = vault.loadLegacy()
                ?: throw IllegalStateException(Txt.t(R.string.err_no_wallet))
            vault.create(words, pw)
            lock.setBiometricEnabled(false)
            return WalletSecrets(words)
        }
        return vault.openWallets(cred)
    }

    fun checkPassword(pw: String): Boolean = lock.verify(pw)

    fun bioDecryptCipher(): Cipher? = try {
        if (biometricEnabled) vault.bioDecryptCipher() else null
    } catch (_: Exception) {
        disableBiometric()
        bioMessage = Txt.t(R.string.bio_invalidated)
        null
    }

    fun startBioEnroll(password: String) {
        bioMessage = null
        bioEnrollPending = password
    }

    fun bioEncryptCipher(): Cipher? = runCatching { vault.bioEncryptCipher() }.getOrNull()

    fun finishBioEnroll(cipher: Cipher) {
        val pw = bioEnrollPending ?: return
        // Clear the pending password before launching, so a second call finds nothing and does
        // nothing.
        bioEnrollPending = null
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                runCatching { vault.enableBiometric(pw, cipher) }.isSuccess
            }
            if (ok) {
                lock.setBiometricEnabled(true)
                biometricEnabled = true
            } else {
                bioMessage = Txt.t(R.string.bio_failed)
            }
        }
    }

    fun cancelBioEnroll() {
        bioEnrollPending = null
    }

    fun disableBiometric() {
        runCatching { vault.disableBiometric() }
        lock.setBiometricEnabled(false)
        biometricEnabled = false
    }

    fun lockNow() {
        // Without a password or a vault there is nothing to lock.
        if (!lock.hasPassword() || !vault.exists()) return
        sendJob?.cancel()
        discoveryJob?.cancel()
        screen = Screen.Unlock
        updatePolling()
    }

    fun onBackground() {
        backgroundAt = SystemClock.elapsedRealtime()
        inForeground = false
        updatePolling()
    }

    fun onForeground() {
        inForeground = true
        when (val s = screen) {
            is Screen.Unlock, is Screen.Welcome, is Screen.Loading -> Unit
            else -> if (backgroundAt > 0) {
                // Lock after a minute in the background, otherwise refresh stale balances.
                if (SystemClock.elapsedRealtime() - backgroundAt > 60000L && lock.hasPassword()) {
                    lockNow()
                } else if (s is Screen.Home &&
                    SystemClock.elapsedRealtime() - lastRefreshAt > 20000L
                ) {
                    refreshBalances(s.addresses)
                }
            }
        }
        // Reset so a later foreground without a background in between cannot trigger the lock.
        backgroundAt = 0L
        lastInteraction = SystemClock.elapsedRealtime()
        updatePolling()
    }

    fun switchAccount(index: Int) {
        val addrs = accountAddrs[index] ?: return
        accountError = null
        // Reopening the account already shown on Home is a no-op.
        if (index == currentAccount && screen is Screen.Home) return
        currentAccount = index
        accountStore.setCurrent(index)
        historyJob?.cancel()
        historyBusy = false
        historyErrors = emptyList()
        openWallet(addrs)
        screen = Screen.Home(addrs)
        updatePolling()
    }

    fun addAccount(walletId: Int) {
        accountError = null
        if (!canAddAccount(walletId)) {
            if (walletKinds[walletId] == WalletKind.MNEMONIC) {
                accountError = Txt.t(R.string.account_limit, 50)
            }
            return
        }
        val candidate = AccountList.addNext(accounts, walletId)?.second ?: return
        // Addresses must already be in the pool from discovery; nothing is derived here.
        val pooled = pool[walletId to candidate.derivationIndex] ?: run {
            accountError = Txt.t(R.string.wallet_import_failed)
            return
        }
        val created = runCatching { accountStore.add(walletId) }.getOrNull()
        // If the store assigned a different derivation index, treat it as the limit and resync the
        // list.
        if (created == null || created.derivationIndex != candidate.derivationIndex) {
            accounts = accountStore.list()
            accountError = Txt.t(R.string.account_limit, 50)
            return
        }
        // Pooled addresses carry the derivation slot's index, so they are re-tagged with the new
        // account index.
        accountAddrs[created.index] = pooled.map { it.copy(index = created.index) }
        accounts = accountStore.list()
        switchAccount(created.index)
    }

    internal fun discoverAccounts(walletId: Int) {
        val previous = discoveryJob
        discoveryJob = viewModelScope.launch {
            // Wait for the previous discovery to stop so two runs never write the pool at once.
            previous?.cancelAndJoin()
            val chain = AndroidTrustWalletChain()
            val live = AccountList.discover(accounts, walletId) { derivation ->
                val addrs = runCatching {
                    chain.deriveAccountAddressesSync(walletId, derivation)
                }.getOrNull() ?: return@discover false
                pool[walletId to derivation] = addrs
                AccountList.isHot(walletId, derivation,
                    { chainId -> loadedBalances(chainId) != null }, ::isHot)
            }
            // The first entry is the account that already exists.
            if (live.size < 2) return@launch
            val created = withContext(Dispatchers.IO) {
                accountStore.addReady(walletId, live.size - 1)
            }
            // live[0] is the existing account, so created[i] maps to live[i + 1]; e.g. live.size 3
            // adds 2 accounts.
            created.forEachIndexed { i, account -> accountAddrs[account.index] = live[i + 1].second }
            accounts = accountStore.list()
        }
    }

    fun updateAccount(a: Account) {
        // Names are trimmed and cut to 20 characters; a blank name is stored as null.
        val name = a.name?.trim()?.take(20)?.takeIf { it.isNotEmpty() }
        accountStore.update(a.copy(name = name))
        accounts = accountStore.list()
    }

    fun refreshBalances(addresses: List<ChainAddress>, manual: Boolean = false) {
        // A manual refresh within 3 s of the last one is dropped, unless one is still running and
        // gets restarted.
        if (manual && SystemClock.elapsedRealtime() - lastRefreshAt < 3000L &&
            balanceJob?.isActive != true
        ) return
        balanceJob?.cancel()
        balanceJob = viewModelScope.launch {
            settle(runRefresh(addresses, true))
        }
    }

    fun pullRefresh(addresses: List<ChainAddress>) {
        pulling = true
        if (SystemClock.elapsedRealtime() - lastRefreshAt < 3000L &&
            balanceJob?.isActive != true
        ) {
            // Too soon for another refresh; just show the indicator briefly.
            viewModelScope.launch { delay(500L); pulling = false }
            return
        }
        balanceJob?.cancel()
        balanceJob = viewModelScope.launch {
            settle(runRefresh(addresses, true))
            pulling = false
        }
    }

    fun setWalletVisible(v: Boolean) {
        walletVisible = v
        updatePolling()
    }

    fun onUserInteraction() {
        val now = SystemClock.elapsedRealtime()
        // Polling stops after 180 s without interaction, so only a return from idle needs to
        // restart it.
        val wasIdle = now - lastInteraction > 180000L
        lastInteraction = now
        if (wasIdle) updatePolling()
    }

    fun expectIncoming(chainId: String) {
        // Keeps the chain hot for 10 minutes even while its balances read zero.
        expectingUntil[chainId] = SystemClock.elapsedRealtime() + 600000L
    }

    // An address is cold only when both balances are zero and no incoming payment is expected.
    internal fun isHot(a: ChainAddress): Boolean {
        val bal = loadedBalances(a.chain.id)
        if (bal != null && bal.usdt.signum() <= 0 && bal.native.signum() <= 0) {
            if ((expectingUntil[a.chain.id] ?: 0L) <= SystemClock.elapsedRealtime()) return false
        }
        return true
    }

    internal fun updatePolling() {
        // Polling runs only while the wallet is visible, in the foreground, on Home, and used
        // within the last 3 minutes.
        val live = walletVisible && inForeground && screen is Screen.Home &&
            SystemClock.elapsedRealtime() - lastInteraction <= 180000L
        if (!live) {
            pollJob?.cancel()
            pollJob = null
            return
        }
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            var tick = 0
            while (isActive) {
                delay(10000L)
                tick++
                val home = screen as? Screen.Home ?: break
                // Hot addresses refresh every 10 s; cold ones only every 6th tick, once a minute.
                val targets = home.addresses.filter { isHot(it) || tick % 6 == 0 }
                if (targets.isEmpty()) continue
                settle(runRefresh(targets, false))
            }
        }
    }

    internal suspend fun runRefresh(
        targets: List<ChainAddress>,
        visible: Boolean,
    ): RefreshOutcome = coroutineScope {
        if (visible) {
            for (a in targets) {
                // Loading is set only when no state exists, so earlier values stay on screen
                // during a refresh; background polls never show Loading.
                if (balances[a.chain.id] == null) balances[a.chain.id] = BalanceState.Loading
            }
        }
        val results = targets.map { a ->
            async(Dispatchers.IO) { a.chain.id to runCatching { a.chain.balances(a.address) } }
        }.awaitAll()
        RefreshOutcome(results, false)
    }

    fun loadedBalances(chainId: String): Balances? =
        when (val s = balances[chainId]) {
            is BalanceState.Loaded -> s.balances
            is BalanceState.Failed -> s.last?.balances
            else -> null
        }

    fun totalValue(addresses: List<ChainAddress>): Total? {
        var sum = BigDecimal.ZERO
        var any = false
        var complete = true
        for (a in addresses) {
            val b = loadedBalances(a.chain.id) ?: continue
            any = true
            // USDT is scaled by the chain's decimals, e.g. 1500000 with 6 decimals is 1.5.
            sum = sum.add(BigDecimal(b.usdt, a.chain.usdtDecimals))
            if (b.native.signum() > 0 && valueNativeCoins) {
                val extra = nativeUsdt(a.chain, b.native)
                // An unpriced native balance marks the total incomplete instead of failing it.
                if (extra == null) complete = false else sum = sum.add(extra)
            }
        }
        // Null when no address has loaded balances yet.
        return if (any) Total(sum, complete) else null
    }

    fun openReceive(home: Screen.Home, index: Int = 0) {
        screen = Screen.Receive(home, index)
    }

    fun openTransaction(home: Screen.Home, entry: ChainRecord) {
        screen = Screen.Transaction(home, entry)
    }

    suspend fun transactionStatus(entry: ChainRecord): TxStatus = withContext(Dispatchers.IO) {
        val chain = accountAddrs.values.flatten().firstOrNull { it.chain.id == entry.chainId }?.chain
        // An unknown chain or a failed lookup both report Pending.
        runCatching { chain?.status(entry.record.id) }.getOrNull() ?: TxStatus.Pending
    }

}
