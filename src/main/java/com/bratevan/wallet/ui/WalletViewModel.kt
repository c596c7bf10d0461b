package com.bratevan.wallet.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.AaVerify
import com.bratevan.wallet.chain.AddressSafety
import com.bratevan.wallet.chain.Balances
import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.Chains
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.PriceCodec
import com.bratevan.wallet.chain.Prices
import com.bratevan.wallet.chain.SignedTx
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.SponsoredTransfer
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.chain.TxCodec
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.chain.TxRecord
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.chain.USE_TESTNET
import com.bratevan.wallet.i18n.Lang
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.net.ProxyClient
import com.bratevan.wallet.ui.theme.ThemeMode
import com.bratevan.wallet.update.UpdateException
import com.bratevan.wallet.update.UpdateInfo
import com.bratevan.wallet.update.UpdateManifest
import com.bratevan.wallet.update.Updater
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.AccountList
import com.bratevan.wallet.wallet.AccountStore
import com.bratevan.wallet.wallet.AppLock
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.ChineseMnemonic
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.DuplicateWalletException
import com.bratevan.wallet.wallet.MnemonicVault
import com.bratevan.wallet.wallet.PasswordRules
import com.bratevan.wallet.wallet.PrivateKeyInput
import com.bratevan.wallet.wallet.SentLog
import com.bratevan.wallet.wallet.SentTxStore
import com.bratevan.wallet.wallet.WalletKind
import com.bratevan.wallet.wallet.WalletSecrets
import com.bratevan.wallet.wallet.WalletService
import com.bratevan.wallet.wallet.WrongPasswordException
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.crypto.Cipher
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class WalletViewModel(app: Application) : AndroidViewModel(app) {
    internal val vault = MnemonicVault(app)
    internal val lock = AppLock(app)
    internal val sentStore  = SentTxStore(app)
    internal val accountStore = AccountStore(app)
    private val settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    internal val client     = ProxyClient(versionName = "BRATEVAN-Android/" + appVersion(app), deviceId = installId())

    // Current screen; starts at Loading.
    var screen by mutableStateOf<Screen>(Screen.Loading)
        internal set

    // Theme. SYSTEM = follow the system, the default.
    var themeMode by mutableStateOf(
        runCatching { ThemeMode.valueOf(settings.getString("theme", "SYSTEM")!!) }
            .getOrDefault(ThemeMode.SYSTEM),
    )
        private set
    /**
     * The enum name is stored and read back with valueOf, so an unrecognised stored value falls
     * back to SYSTEM on the next start.
     */
    fun setTheme(m: ThemeMode) { themeMode = m; settings.edit { putString("theme", m.name) } }

    // Display language, chosen by the user and saved via Lang.
    var language by mutableStateOf(Lang.saved(app))
        private set
    /**
     * Saves the tag and reloads the tables before language changes, so observers of language
     * recompose against the new strings.
     */
    fun chooseLanguage(tag: String) {
        Lang.save(getApplication(), tag)
        Txt.init(getApplication())  // reload the string tables for the new language
        language = tag
    }

    // Wallets (id → kind) and their accounts.
    var accounts by mutableStateOf<List<Account>>(accountStore.list())
        internal set
    var currentAccount by mutableIntStateOf(accountStore.current)
        internal set
    /**
     * Starts with a single mnemonic wallet under id 0 until the real wallets are known.
     */
    var walletKinds by mutableStateOf<Map<Int, WalletKind>>(mapOf(0 to WalletKind.MNEMONIC))
        internal set
    internal val accountAddrs = mutableStateMapOf<Int, List<ChainAddress>>()
    // Cached address lists, keyed by a pair of ids.
    internal val pool = HashMap<Pair<Int, Int>, List<ChainAddress>>()
    var accountError by mutableStateOf<String?>(null)
        private set
    fun addressesOf(index: Int): List<ChainAddress>? = accountAddrs[index]
    /**
     * A null or blank name falls back to the default label, numbered from derivationIndex + 1, so
     * index 0 reads as account 1.
     */
    fun accountName(a: Account): String = a.name?.takeIf { it.isNotBlank() } ?: Txt.t(R.string.account_default, a.derivationIndex + 1)
    /**
     * Names a wallet by its 1-based position among the sorted wallet ids, so ids {0, 3, 7} give
     * wallet 7 the number 3. An unknown id yields indexOf -1, which is clamped to 0 and shown as
     * 1.
     */
    fun walletName(walletId: Int): String =
        Txt.t(R.string.wallet_default, (walletKinds.keys.sorted().indexOf(walletId).coerceAtLeast(0)) + 1)
    /**
     * The wallet name is prefixed only when more than one wallet exists, so a single-wallet user
     * sees plain account names.
     */
    fun accountLabel(a: Account): String =
        if (walletKinds.size > 1) "${walletName(a.walletId)} · ${accountName(a)}" else accountName(a)

    /** Accounts grouped by their parent wallet, in wallet order; wallets without accounts are left out. */
    fun walletGroups(): List<Pair<Int, List<Account>>> =
        walletKinds.keys.sorted().map { id -> id to accounts.filter { it.walletId == id }.sortedBy { it.derivationIndex } }
            .filter { it.second.isNotEmpty() }

    /**
     * Only mnemonic wallets can add accounts; other kinds are refused before AccountList.canAdd is
     * consulted.
     */
    fun canAddAccount(walletId: Int): Boolean =
        walletKinds[walletId] == WalletKind.MNEMONIC && AccountList.canAdd(accounts, walletId)

    /**
     * Importing stops at 20 wallets or 50 accounts, whichever is reached first.
     */
    val canImportWallet: Boolean get() = walletKinds.size < 20 && accounts.size < 50

    /**
     * Falls back to the first account when currentAccount matches no index, and throws
     * NoSuchElementException if the account list is empty.
     */
    val current: Account get() = accounts.find { it.index == currentAccount } ?: accounts.first()

    // Active tab on the home screen.
    var homeTab by mutableIntStateOf(0)

    // History filter; "*" shows everything.
    var historyFilter by mutableStateOf("*")

    // Hide the balance on the wallet screen; the state is persisted, default is visible.
    var hideBalance by mutableStateOf(settings.getBoolean("hideBalance", false))
        private set
    /**
     * The new value is written on every toggle, so it survives a restart.
     */
    fun toggleHideBalance() { hideBalance = !hideBalance; settings.edit { putBoolean("hideBalance", hideBalance) } }

    val balances = mutableStateMapOf<String, BalanceState>()

    var updating by mutableStateOf(false)
        internal set
    /** True while the user is pulling the list down to refresh. */
    var pulling by mutableStateOf(false)
        internal set

    // Latest fetched prices, null until loaded.
    var prices by mutableStateOf<Prices?>(null)
        private set

    // Value native coins too; off on testnet.
    private var valueNativeCoins = !USE_TESTNET
    var discoveredAccounts by mutableIntStateOf(0)
        internal set

    var unlockError by mutableStateOf<String?>(null)
        internal set

    // Biometric unlock: on only if enabled in the lock and the vault holds a biometric key.
    var biometricEnabled by mutableStateOf(lock.biometricEnabled && vault.hasBiometric())
    var bioEnrollPending by mutableStateOf<String?>(null)
    var bioMessage by mutableStateOf<String?>(null)

    // Sending
    var sendBusy by mutableStateOf(false)
    var sendError by mutableStateOf<String?>(null)
    var txStatus by mutableStateOf<TxStatus>(TxStatus.Pending)

    // History
    var history by mutableStateOf<List<ChainRecord>?>(null)
    var historyErrors by mutableStateOf<List<String>>(emptyList())
    var historyBusy by mutableStateOf(false)

    var zhMnemonic by mutableStateOf(false)

    // Importing a wallet; busy blocks repeated taps.
    var importWalletBusy by mutableStateOf(false)
    var importWalletError by mutableStateOf<String?>(null)

    internal val lastChecked = HashMap<String, Long>()
    private val expectingUntil = HashMap<String, Long>()

    // Whether the app is in the foreground; true at start.
    private var inForeground = true

    // Time of the last user interaction, on the elapsedRealtime clock.
    internal var lastInteraction = android.os.SystemClock.elapsedRealtime()

    var feeShort by mutableStateOf<FeeShort?>(null)
    val otherNative = mutableStateMapOf<Int, BigInteger>()
    var otherNativeDone by mutableStateOf(false)
    var maxBusy by mutableStateOf(false)
    /** The transaction we've already posted — a second tap on OK isn't a second send. */
    var submitted by mutableStateOf<PreparedTx?>(null)

    private var backgroundAt = 0L
    internal var balanceJob: Job? = null
    internal var discoveryJob: Job? = null
    private var historyJob: Job? = null
    internal var lastRefreshAt = 0L
    private var otherJob: Job? = null
    private var pollJob: Job? = null
    // Prices are refetched at most once a minute unless forced.
    private var pricesFetchedAt = 0L
    private var walletVisible = false

    val versionName = appVersion(app)

    private var updateJob: kotlinx.coroutines.Job? = null
    private var lastUpdateCheck = 0L
    internal val updater = Updater(app, "https://updates.example/android/testnet.json")
    var update by mutableStateOf<UpdateInfo?>(null)
        internal set
    var updatePhase by mutableStateOf<UpdatePhase>(UpdatePhase.Idle)
        internal set
    var updateDialog by mutableStateOf(false)

    val updateForced: Boolean
        get() = update?.let { UpdateManifest.isForced(it, updater.currentVersionCode) } ?: false

    // --- Creation / import ------------------------------------------------------------------------

    fun startCreate() { screen = Screen.CreateIntro }

    fun chooseMnemonicLanguage(chinese: Boolean) {
        // A request for Chinese stays false while the Chinese word list is unavailable.
        zhMnemonic = chinese && ChineseMnemonic.available
    }

    fun showNewMnemonic() {
        // The words are separated by single spaces, and submitVerification joins them back the
        // same way.
        screen = Screen.ShowMnemonic(
            WalletService.generateMnemonic(zhMnemonic).split(" ")
        )
    }

    fun proceedToVerify(words: List<String>) {
        // This picks three distinct word positions in ascending order. A list shorter than three
        // words yields fewer positions.
        val positions = words.indices.shuffled().take(3).sorted()
        screen = Screen.VerifyMnemonic(words, positions)
    }

    /** Returns false (caller shows an error) when answers are wrong; advances on success. */
    fun submitVerification(s: Screen.VerifyMnemonic, picked: List<String>): Boolean {
        // The size check runs first so that picked[it] cannot go out of bounds when fewer answers
        // arrive than positions were asked.
        val ok = picked.size == s.positions.size &&
            s.positions.indices.all { picked[it] == s.words[s.positions[it]] }
        if (ok) screen = Screen.SetPassword(s.words.joinToString(" "), AfterPassword.CREATED)
        return ok
    }

    fun startImport() { screen = Screen.Import }

    /** True when a wallet already exists. */
    val canReplaceWallet: Boolean get() = vault.exists()

    /** Opens the import flow on top of [home]. */
    fun startImportWallet() {
        // The import flow opens only from the Home screen.
        val home = screen as? Screen.Home ?: return
        if (!canImportWallet) return
        importWalletError = null
        screen = Screen.ImportWallet(home)
        updatePolling()
    }

    fun cancelImportWallet(home: Screen.Home) {
        if (importWalletBusy) return
        importWalletError = null
        backHome(home)
    }

    /** Validates the input and the account cap, then imports the wallet in the background. */
    fun importWallet(input: String, password: String, privateKey: Boolean = false) {
        if (screen !is Screen.ImportWallet) return
        // This ignores a second submit while an import is still running.
        if (importWalletBusy) return
        val valid = if (privateKey) WalletService.isValidPrivateKey(input)
                    else WalletService.isValidMnemonic(input)
        if (!valid) {
            importWalletError = Txt.t(
                if (privateKey) R.string.err_private_key_invalid else R.string.err_import_invalid,
            )
            return
        }
        if (!canImportWallet) {
            // The limit shown to the user is 50 accounts.
            importWalletError = Txt.t(R.string.account_limit, 50)
            return
        }
        importWalletBusy = true
        importWalletError = null
        viewModelScope.launch {
            importWallet(privateKey, input, password)
        }
    }

    fun submitImport(input: String): String? {
        if (!WalletService.isValidMnemonic(input)) return Txt.t(R.string.err_import_invalid)
        screen = Screen.SetPassword(WalletService.normalize(input), AfterPassword.HOME)
        return null
    }

    fun backToWelcome() { screen = Screen.Welcome }

    /** Returns the password problem to show, or null after starting the wallet setup. */
    fun submitPassword(s: Screen.SetPassword, pw: String, confirm: String, bio: Boolean): String? {
        PasswordRules.problem(pw, confirm)?.let { return it }
        // The screen leaves SetPassword right away, before the vault is written.
        screen = Screen.Loading
        viewModelScope.launch { submitPassword(s, bio, pw) }
        return null
    }

    /** Derives the accounts for the wallet's kinds, refreshes [accounts] and returns the current
     * account's addresses. */
    internal suspend fun loadAccounts(wallets: WalletSecrets): List<ChainAddress> {
        val kinds = wallets.kinds
        val list = withContext(Dispatchers.IO) { loadAccountsList(this@WalletViewModel, kinds) }
        val (map, newPool) = withContext(Dispatchers.Default) {
            buildAccounts(kinds, list, wallets)
        }
        // The pool and address map are replaced whole, after derivation finishes, so entries from
        // the previous wallet never remain.
        pool.clear()
        pool.putAll(newPool)
        accountAddrs.clear()
        accountAddrs.putAll(map)
        walletKinds = kinds
        accounts = list
        currentAccount = accountStore.current
        // getValue throws unless the derived map holds an entry for the current account.
        return map.getValue(currentAccount)
    }

    internal suspend fun refreshPrices(force: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        // For example, with a fetch at 10_000 ms, a call at 69_999 ms is skipped and one at 70_000
        // ms refetches.
        if (!force && prices != null && now - pricesFetchedAt < 60_000L) return
        // The timestamp is set before the fetch, so a failed fetch also waits a full minute before
        // the next unforced try.
        pricesFetchedAt = now
        // A failed fetch, or a reply that does not parse, keeps the previous prices.
        val p = runCatching { withContext(Dispatchers.IO) { RefreshPricesFetch(this@WalletViewModel)() } }
            .getOrNull()?.let(PriceCodec::parse)
        if (p != null) prices = p
    }

    /**
     * USDT value of a [raw] amount on [chain]. USDT itself values at par; native coins value
     * against the current prices.
     */
    fun usdtValue(chain: ChainAdapter, kind: TxKind, raw: BigInteger): BigDecimal? {
        // The raw amount is scaled by the chain's USDT decimals. With 6 decimals, 1_500_000
        // becomes 1.500000.
        if (kind == TxKind.USDT) return BigDecimal(raw, chain.usdtDecimals)
        // Native coins stay unvalued (null) while native-coin valuing is off.
        if (!valueNativeCoins) return null
        val coinUsdt = prices?.of(chain.nativeSymbol) ?: return null
        return PriceCodec.value(raw, chain.nativeDecimals, coinUsdt)
    }

    fun nativeUsdt(chain: ChainAdapter, raw: BigInteger): BigDecimal? =
        usdtValue(chain, TxKind.NATIVE, raw)

    /** Preview hook: sets the given quotes (or none) and status, and turns on native-coin valuing. */
    internal fun setPreviewState(prices: Prices?, status: TxStatus = TxStatus.Pending) {
        this.prices = prices
        // Previews always value native coins, even when prices is null; values then come out null.
        valueNativeCoins = true
        txStatus = status
    }

    val needsUpgrade: Boolean get() = vault.isLegacy()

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
        viewModelScope.launch { unlockWithBody(cred) }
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
            lock.biometricEnabled = false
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
        finishBioEnroll(pw, cipher)
    }

    fun cancelBioEnroll() {
        bioEnrollPending = null
    }

    fun disableBiometric() {
        runCatching { vault.disableBiometric() }
        lock.biometricEnabled = false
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
        accountStore.current = index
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
        accountAddrs[created.index] = pooled.map { it.copy(account = created.index) }
        accounts = accountStore.list()
        switchAccount(created.index)
    }

    internal fun discoverAccounts(walletId: Int) {
        val previous = discoveryJob
        discoveryJob = viewModelScope.launch { scanAccounts(previous, walletId) }
    }

    fun updateAccount(a: Account) {
        // Names are trimmed and cut to 20 characters; a blank name is stored as null.
        val name = a.name?.trim()?.take(AccountStore.NAME_MAX)?.takeIf { it.isNotEmpty() }
        accountStore.update(a.copy(name = name))
        accounts = accountStore.list()
    }

    fun refreshBalances(addresses: List<ChainAddress>, manual: Boolean = false) {
        // A manual refresh within 3 s of the last one is dropped, unless one is still running and
        // gets restarted.
        if (manual && SystemClock.elapsedRealtime() - lastRefreshAt < MANUAL_DEBOUNCE &&
            balanceJob?.isActive != true
        ) return
        balanceJob?.cancel()
        balanceJob = viewModelScope.launch { RefreshBalancesRun(this@WalletViewModel, addresses)() }
    }

    fun pullRefresh(addresses: List<ChainAddress>) {
        pulling = true
        if (SystemClock.elapsedRealtime() - lastRefreshAt < MANUAL_DEBOUNCE &&
            balanceJob?.isActive != true
        ) {
            // Too soon for another refresh; just show the indicator briefly.
            viewModelScope.launch { PullRefreshDelay(this@WalletViewModel)() }
            return
        }
        balanceJob?.cancel()
        balanceJob = viewModelScope.launch { PullRefreshRun(this@WalletViewModel, addresses)() }
    }

    fun setWalletVisible(v: Boolean) {
        walletVisible = v
        updatePolling()
    }

    fun onUserInteraction() {
        val now = SystemClock.elapsedRealtime()
        // Polling stops after 180 s without interaction, so only a return from idle needs to
        // restart it.
        val wasIdle = now - lastInteraction > IDLE_STOP
        lastInteraction = now
        if (wasIdle) updatePolling()
    }

    fun expectIncoming(chainId: String) {
        // Keeps the chain hot for 10 minutes even while its balances read zero.
        expectingUntil[chainId] = SystemClock.elapsedRealtime() + EXPECT_WINDOW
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
            SystemClock.elapsedRealtime() - lastInteraction <= IDLE_STOP
        if (!live) {
            pollJob?.cancel()
            pollJob = null
            return
        }
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch { updatePolling(this@WalletViewModel) }
    }

    internal suspend fun runRefresh(targets: List<ChainAddress>, interactive: Boolean): RefreshOutcome =
        runRefreshCycle(this, interactive, targets)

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
        // A failed lookup reports Pending.
        runCatching { fetchTransactionStatus(entry) }.getOrNull() ?: TxStatus.Pending
    }

    /**
     * Cancels any pending prepare so its result can't replace this new form, and clears the busy,
     * error and fee-shortfall state left from an earlier attempt.
     */
    fun openSend(home: Screen.Home, from: ChainAddress, kind: TxKind, prefillTo: String) {
        sendJob?.cancel()
        sendBusy = false
        sendError = null
        feeShort = null
        screen = Screen.Send(home, from, kind, prefillTo)
    }

    /** Opens a legal doc from anywhere, coming back to the current screen. */
    fun openLegal(doc: String) {
        screen = Screen.Legal(doc, screen)
    }

    /** In-app back to a known screen. NOT a finish. */
    fun goTo(s: Screen) {
        sendError = null
        screen = s
    }

    /** In-app back to the wallet home — NOT activity finish. */
    fun backHome(home: Screen.Home) {
        // Cancels a pending prepare so it can't push a Confirm screen after the user has left the
        // send flow.
        sendJob?.cancel()
        sendError = null
        screen = home
        refreshBalances(home.addresses)
    }

    /** In-app back: re-open the Send form with the prepared recipient and amount. */
    fun backToSend(c: Screen.Confirm) {
        val dec = if (c.tx.kind == TxKind.USDT) c.tx.chain.usdtDecimals else c.tx.chain.nativeDecimals
        val home = c.home
        // Throws if the home screen has no address on the transaction's chain; the Confirm screen
        // is expected to come from such a home.
        val from = home.addresses.first { it.chain.id == c.tx.chain.id }
        screen = Screen.Send(home, from, c.tx.kind, c.tx.to, Codec.formatUnits(c.tx.amount, dec))
    }

    /** Same in-app back, but with the given amount filled in. */
    fun backToSendWithAmount(c: Screen.Confirm, amount: BigInteger) {
        val dec = if (c.tx.kind == TxKind.USDT) c.tx.chain.usdtDecimals else c.tx.chain.nativeDecimals
        sendError = null
        val home = c.home
        val from = home.addresses.first { it.chain.id == c.tx.chain.id }
        screen = Screen.Send(home, from, c.tx.kind, c.tx.to, Codec.formatUnits(amount, dec))
    }

    /** Clears the send error and any fee shortfall. */
    fun clearSendError() {
        sendError = null
        feeShort = null
    }

    // ---------- own accounts + address book (autocomplete + memory) ----------

    /** The chain's address inside every account, keyed by account. */
    private fun ownAddresses(chainId: String): Map<Account, String> =
        accounts.mapNotNull { a -> accountAddrs[a.index]?.firstOrNull { it.chain.id == chainId }?.let { a to it.address } }.toMap()

    /**
     * Send-screen suggestions: the other accounts' addresses on this chain, plus
     * up to five addresses sent to before on this chain.
     */
    internal fun suggestions(from: ChainAddress): List<AddressSuggestion> {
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

    fun openFeeHelp(home: Screen.Home, chainId: String, need: BigInteger?, back: Screen) {
        screen = Screen.FeeHelp(home, chainId, need, back)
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
                runCatching { addr.chain.fetchBalances(client, addr.address) }.getOrNull()?.let { otherNative[a.index] = it.native }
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
        sendError = null
        feeShort = null
        // Checks run in a fixed order and the first failure sets the error and stops: update,
        // blank, address, look-alike, amount, balance.
        if (updateForced) {
            sendError = Txt.t(R.string.send_update_required)
            return
        }
        if (to.isBlank()) {
            sendError = Txt.t(R.string.send_need_address)
            return
        }
        addressProblem(from, to)?.let {
            sendError = it
            return
        }
        val info = recipientInfo(from, to)
        if (info.lookAlikeOf != null && !lookAlikeAck) {
            sendError = Txt.t(R.string.lookalike_need_ack)
            return
        }
        val loaded = loadedBalances(chain.id)
        val dec = if (kind == TxKind.USDT) chain.usdtDecimals else chain.nativeDecimals
        val amount = TxCodec.parseUnits(amountText, dec) ?: run {
            sendError = Txt.t(R.string.send_bad_amount, dec)
            return
        }
        // If balances for this chain aren't loaded, have is null and the amount is not checked
        // here.
        val have = loaded?.let { if (kind == TxKind.USDT) it.usdt else it.native }
        if (have != null && amount > have) {
            sendError = Txt.t(R.string.send_insufficient, Codec.formatUnits(have, dec),
                if (kind == TxKind.USDT) "USDT" else chain.nativeSymbol)
            return
        }
        sendBusy = true
        sendJob = viewModelScope.launch {
            prepareSend(chain, kind, from, loaded, amount, to, s, info)
        }
    }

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
        // The probe transfer takes the recipient, so a blank or invalid address is refused before any
        // work starts.
        if (to.isBlank() || addressProblem(s.from, to) != null) {
            sendError = Txt.t(R.string.send_max_need_address)
            return
        }
        // The finally clears this on success, on failure and on cancellation.
        maxBusy = true
        viewModelScope.launch {
            try {
                val p = withContext(Dispatchers.IO) { prepareMaxNative(chain, this@WalletViewModel, s, to) }
                // The max keeps back the fee that the probe transfer needs.
                val max = native - TxCodec.feeNeeded(TxKind.NATIVE, BigInteger.ZERO, p.feeExpected, p.feeMax, chain.id == TronAdapter.id)
                if (max.signum() > 0) onAmount(Codec.formatUnits(max, chain.nativeDecimals))
                else sendError = Txt.t(R.string.send_max_too_small)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                sendError = (e as? ChainException)?.message ?: Txt.t(R.string.err_send_failed, e.javaClass.simpleName)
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
        sendJob = viewModelScope.launch {
            confirmSendJob(this@WalletViewModel, c, p, Ref.ObjectRef(), account, cred)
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
    internal fun sponsorQuote(
        chain: ChainAdapter,
        spec: SponsorSpec,
        from: String,
        to: String,
        amount: BigInteger,
    ): FeeQuote? = if (chain.id == TronAdapter.id)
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
        screen = c.copy(useSponsor = on, useRent = false)
    }

    /** True while a quote request is in flight. */
    var quoteBusy by mutableStateOf(false)
        internal set

    /** Fetches a fresh rent offer for [c] in the background. */
    fun requoteRent(c: Screen.Confirm, onDone: (Screen.Confirm?) -> Unit) {
        val spec = c.tx.chain.network.sponsor ?: return
        // quoteBusy is shared with requote, so only one rent or sponsor quote is in flight at a
        // time.
        if (quoteBusy) return
        quoteBusy = true
        viewModelScope.launch { requoteRent(this@WalletViewModel, c, onDone, spec) }
    }

    /** Toggle in Confirm: send with trx and rent (not free). */
    fun setPayRent(c: Screen.Confirm) {
        // Refused mid-send or without a valid rent offer. Enabling rent always disables
        // sponsorship.
        if (sendBusy || c.rent == null || !c.rentOk) return
        sendError = null; feeNotice = null
        screen = c.copy(useSponsor = false, useRent = true)
    }

    /** Notice about the fee route, shown in Confirm. */
    var feeNotice by mutableStateOf<String?>(null)
        internal set

    /**
     * Fetches a fresh quote and replaces the one in [c]. With [silent] an error already on the
     * screen is left in place.
     */
    fun requote(c: Screen.Confirm, silent: Boolean = false, onDone: (Screen.Confirm?) -> Unit = {}) {
        val spec = c.tx.chain.network.sponsor ?: return
        if (quoteBusy) return
        quoteBusy = true
        // A silent requote leaves an error already on screen in place.
        if (!silent) sendError = null
        viewModelScope.launch { RequoteApply(this@WalletViewModel, c, onDone, spec)() }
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
        sendJob = viewModelScope.launch { confirmSponsoredBody(c, p, q, account, net, spec, cred) }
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
        val savedId = Ref.ObjectRef<String?>()
        sendJob = viewModelScope.launch {
            runTronSponsoredSend(this@WalletViewModel, c, p, q, savedId, account, spec, cred, net)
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
        sendJob = viewModelScope.launch { confirmTronRent(c, p, q, account, spec, cred, net) }
    }

    /** Waits for the sponsored transfer to land, resubmitting the same signed pair if needed. */
    internal suspend fun pollTronSponsored(
        p: PreparedTx,
        q: FeeQuote,
        s: TronSponsor.Signed,
        first: TronSponsor.Result?,
    ) {
        // Each retry resubmits the same signed fee and main transactions, so the transfer keeps
        // the id s.mainId and is never signed twice.
        pollTronResult(p, s.mainId, first) { TronSponsor.submit(client, q, s.feeTx, s.mainTx) }
    }

    // Polls a Tron tx's result, resubmits it while the outcome is unknown,
    // and records the final status once one is known.
    internal suspend fun pollTronResult(
        tx: PreparedTx,
        mainId: String,
        first: TronSponsor.Result?,
        resubmit: () -> TronSponsor.Result,
    ) {
        val p = tx.chain.network.proxyPath
        // A null first result means the initial submit gave no answer, so the first round resends
        // it.
        var needResend = first == null
        if (first?.success == true) {
            txStatus = TxStatus.Success(BigInteger.ZERO)
            history = null; return
        }
        // 60 rounds of 4 s give up to about 4 minutes.
        repeat(60) { i ->
            delay(4_000)
            var netFail: ChainException? = null
            // Resends happen on rounds 0, 3, 6 and so on, at most every 12 s. An uncertain network
            // error leaves needResend set for the next such round.
            if (needResend && i % 3 == 0) {
                try { withContext(Dispatchers.IO) { resubmit() }; needResend = false; withContext(Dispatchers.IO) { markTronSent(this@WalletViewModel, tx, p, mainId) } }
                catch (e: NetworkUncertainException) { /* keep polling */ }
                catch (e: ChainException) { netFail = e }
            }
            if (netFail != null) {
                // A send error does not prove the tx never landed, so it is marked failed only if
                // the chain check fails or does not return true.
                val onChain = runCatching { withContext(Dispatchers.IO) { isTronOnChain(tx, this@WalletViewModel, mainId) } }.getOrNull()
                if (onChain != true) {
                    withContext(Dispatchers.IO) { removeTronSent(this@WalletViewModel, tx, p, mainId) }
                    txStatus = TxStatus.Failed(BigInteger.ZERO, netFail.message ?: "", true)
                    history = null; return
                }
                needResend = false
            }
            if (!needResend) {
                // A failed or pending poll is retried next round.
                val st = runCatching { withContext(Dispatchers.IO) { fetchTronTxStatus(tx, this@WalletViewModel, mainId) } }.getOrNull()
                if (st != null && st != TxStatus.Pending) { txStatus = st; history = null; return }
            }
        }
        // no final result arrived; the status is left as it is
    }

    /**
     * Polls a sponsored operation until its call status settles, then updates the send status,
     * the history and, if it is still shown, the transaction-result screen.
     * When the first submission was uncertain and no call id is known yet, the call id is looked
     * up again on every third round.
     */
    internal suspend fun pollSponsored(
        tx: PreparedTx,
        q: FeeQuote,
        opHash: String,
        params: JSONObject,
        firstCallId: String?,
        uncertain: Boolean,
    ) {
        val net = tx.chain.network
        val sponsor = net.sponsor ?: return
        var callId = firstCallId
        var stillUncertain = uncertain
        // With no call id and no uncertainty there is nothing to poll.
        if (!stillUncertain && callId == null) {
            txStatus = TxStatus.Success(BigInteger.ZERO)
            history = null
            return
        }
        // At most 75 rounds of 4000 ms, about five minutes; if nothing settles by then, the loop
        // ends without changing the send status.
        for (i in 0 until 75) {
            delay(4000L)
            // Lookups run on rounds 0, 3, 6 and so on, every 12 seconds, with the first one after
            // the first 4-second wait.
            if (stillUncertain && callId == null && i % 3 == 0) {
                try {
                    val id = withContext(Dispatchers.IO) { submitSponsored(this@WalletViewModel, sponsor, q, params) }
                    // Any answer, including null, ends the lookups for good.
                    stillUncertain = false
                    callId = id
                    // A null id means the operation is marked dropped and polling stops.
                    if (id == null) {
                        withContext(Dispatchers.IO) { unmarkSponsored(this@WalletViewModel, tx, net, opHash) }
                        txStatus = TxStatus.Success(BigInteger.ZERO)
                        history = null
                        return
                    }
                    withContext(Dispatchers.IO) { sentStore.markSubmitted(tx.chain.id, net.proxyPath, opHash, id) }
                } catch (e: NetworkUncertainException) {
                    // Still unknown; try again on a later round.
                } catch (e: ChainException) {
                    withContext(Dispatchers.IO) { unmarkSponsored(this@WalletViewModel, tx, net, opHash) }
                    txStatus = TxStatus.Failed(BigInteger.ZERO, e.message ?: "", true)
                    history = null
                    return
                }
            }
            // Read into a local so a null check holds for the var.
            val id = callId
            if (id != null) {
                val st: AaVerify.CallsStatus = withContext(Dispatchers.IO) { SponsoredTransfer.status(client, sponsor, id) }
                // Code 200 is the only settled success; codes below 400 other than 200 keep
                // polling.
                if (st.code == 200) {
                    val h = st.txHash
                    // The operation is marked confirmed only when a hash is returned, but it still
                    // counts as sponsored-used without one.
                    if (h != null) {
                        withContext(Dispatchers.IO) { sentStore.rekey(tx.chain.id, net.proxyPath, opHash, h) }
                        (screen as? Screen.TxResult)
                            ?.takeIf { it.txid == opHash }
                            ?.let { screen = it.copy(txid = h, hashKnown = true) }
                    }
                    markSponsoredUsed(tx.chain, tx.from)
                    txStatus = TxStatus.Success(BigInteger.ZERO)
                    history = null
                    return
                }
                if (st.code >= 400) {
                    withContext(Dispatchers.IO) { unmarkSponsored(this@WalletViewModel, tx, net, opHash) }
                    txStatus = TxStatus.Failed(BigInteger.ZERO, Txt.t(R.string.sponsor_reverted))
                    history = null
                    return
                }
            }
        }
    }

    /*
     * No networking happens in suspend functions directly; everything goes through IO
     * (Android blocks network on the main thread, even from a coroutine).
     */
    internal suspend fun pollStatus(tx: PreparedTx, signed: SignedTx, uncertain: Boolean) {
        val isTron = tx.chain.id == TronAdapter.id
        val proxy = tx.chain.network.proxyPath
        // Cleared once the send is recorded or a rebroadcast succeeds; never set back to true.
        var unknown = uncertain

        repeat(MAX_ROUNDS) {
            // The wait comes first, so the first check runs about 4 s after polling starts.
            delay(POLL_MS)
            // While the send is not known to be recorded, retry every round.
            if (unknown) {
                val known = runCatching {
                    withContext(Dispatchers.IO) { tx.chain.isKnown(client, signed.txid) }
                }.getOrNull()
                // An exception gives null here, which counts as not recorded, so the next round
                // tries again.
                if (known == true) {
                    unknown = false
                    withContext(Dispatchers.IO) { sentStore.markSent(tx.chain.id, proxy, signed.txid) }
                } else {
                    // Resolve from the local log first: it can answer without a network call.
                    val entry = SentLog.Entry(
                        signed.txid, System.currentTimeMillis(), tx.kind.name, tx.to, tx.amount.toString(),
                        tx.from, "unsent", signed.raw, signed.expires,
                    )
                    // One timestamp serves both resolve and canRebroadcast, so they judge the same
                    // moment.
                    val now = System.currentTimeMillis()
                    if (isTron &&
                        SentLog.resolve(entry, false, true, now) == SentLog.Resolution.NEVER_SENT
                    ) {
                        withContext(Dispatchers.IO) { forgetSent(tx, signed) }
                        // Nothing was broadcast; nothing more to poll.
                        txStatus = TxStatus.Failed(BigInteger.ZERO, Txt.t(R.string.result_not_sent), true)
                        history = null
                        return
                    }
                    // it is the zero-based round index, so rebroadcast is tried in rounds 0, 3, 6
                    // and so on, the first right after the first delay.
                    if (it % REBROADCAST_EVERY_ROUNDS == 0 &&
                        SentLog.canRebroadcast(entry, isTron, now)
                    ) {
                        val ok = runCatching { withContext(Dispatchers.IO) { broadcastSigned(this@WalletViewModel, tx, signed) } }
                        // A failed broadcast is not itself terminal; polling continues.
                        if (ok.isSuccess) {
                            unknown = false
                            withContext(Dispatchers.IO) { sentStore.markSent(tx.chain.id, proxy, signed.txid) }
                        }
                    }
                }
            }
            // Status poll: a failure here counts as still pending.
            val status = runCatching {
                withContext(Dispatchers.IO) { tx.chain.txStatus(client, signed.txid) }
            }.getOrNull()
            // A null status (the check threw) or Pending keeps polling; if all 75 rounds end this
            // way, the function returns without setting a final status.
            if (status != null && status != TxStatus.Pending) {
                if (unknown) {
                    // The chain reports a result although the send was never confirmed as
                    // recorded; that is recorded before the status is shown.
                    withContext(Dispatchers.IO) { sentStore.markSent(tx.chain.id, proxy, signed.txid) }
                }
                txStatus = status
                history = null
                return
            }
        }
    }

    /** Returns the first unconfirmed sent transaction whose fate can't be settled yet; settles the others. */
    internal fun pendingUnknown(chain: ChainAdapter, from: String): SentLog.Entry? {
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
        historyJob = viewModelScope.launch { loadAllHistory(addresses, this@WalletViewModel) }
    }

    fun viewMnemonic(home: Screen.Home, cred: Credential) {
        viewModelScope.launch {
            suspendViewMnemonic(home, cred)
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
            wipeWallet()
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
        updateJob = viewModelScope.launch { checkForUpdate(manual) }
    }

    fun downloadUpdate() {
        val info = update ?: return
        // A check still running blocks the download until it finishes.
        if (updateJob?.isActive == true) return
        updatePhase = UpdatePhase.Downloading(0L, info.size)
        updateJob = viewModelScope.launch { downloadUpdate(info) }
    }

    fun canInstallUpdate(): Boolean {
        return updater.canInstall()
    }

    fun installPermissionIntent(): Intent {
        return updater.permissionIntent()
    }

    fun installIntent(): Intent? {
        // Returns null when there's no offer or the download isn't present.
        val apk = updater.downloaded(update ?: return null)
        if (apk == null) return null
        return updater.installIntent(apk)
    }

    fun updateNotes(info: UpdateInfo): String {
        val locale = Locale.getDefault().language
        return UpdateManifest.notesFor(info, locale)
    }

    /** State of an in-app update check + download. */
    sealed interface UpdatePhase {
        data object Idle : UpdatePhase
        data object Checking : UpdatePhase
        data object UpToDate : UpdatePhase
        /**
         * Unlike Failed, this carries no reason.
         */
        data object CheckFailed : UpdatePhase
        /**
         * Nothing here keeps done within total or total above zero, so a progress ratio must guard
         * against dividing by zero.
         */
        data class Downloading(val done: Long, val total: Long) : UpdatePhase
        data object Ready : UpdatePhase
        /** The update failed for the given reason. */
        data class Failed(val reason: UpdateException.Reason) : UpdatePhase
    }

    internal data class RefreshOutcome(val changed: Boolean, val throttled: Boolean)

    data class Total(val value: BigDecimal, val complete: Boolean)

    /**
     * Read as milliseconds, like elapsedRealtime, COLD_INTERVAL is two minutes, IDLE_STOP three,
     * EXPECT_WINDOW ten, and polling runs between 30 seconds and two minutes.
     */
    internal companion object {
        const val COLD_INTERVAL = 120_000L
        const val DISCOVERY_GAP = 2
        const val EXPECT_WINDOW = 600_000L
        const val IDLE_STOP = 180_000L
        const val MANUAL_DEBOUNCE = 3_000L
        const val POLL_MAX = 120_000L
        const val POLL_MIN = 30_000L
        /**
         * Bounds of the per-transaction safety poll in [pollStatus]: it cannot run
         * without limit while the app is open.
         */
        const val POLL_MS = 4_000L
        const val MAX_ROUNDS = 75 // x POLL_MS ~= 5 minutes
        const val REBROADCAST_EVERY_ROUNDS = 3 // rebroadcast is tried every third round
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        const val UPDATE_INTERVAL_MS = 6 * 60 * 60 * 1000L  // automatic checks run at most every 6h
    }

    init {
        // Last, so every property above is set before the first screen is chosen.
        viewModelScope.launch { loadInitialScreen() }
    }
}

private fun keyAddresses(key: String): List<ChainAddress> = WalletService.keyAddresses(key)

private fun deriveMnemonicAddresses(mnemonic: String): List<ChainAddress> =
    WalletService.deriveAddresses(mnemonic)

private fun WalletViewModel.countAccounts(): Int = accountStore.list().size

/**
 * Build the in-memory account cache from one shared [WalletSecrets] map.
 * Returns the addresses per account index and the addresses per (wallet id, derivation index).
 */
private fun buildAccounts(
    kinds: Map<Int, WalletKind>,
    accounts: List<Account>,
    secrets: WalletSecrets,
): Pair<LinkedHashMap<Int, List<ChainAddress>>,
         HashMap<Pair<Int, Int>, List<ChainAddress>>> {
    val byWalletDeriv = HashMap<Pair<Int, Int>, List<ChainAddress>>()
    // A mnemonic wallet derives HD indices 0 until 20 plus every derivation index its stored
    // accounts use; a private-key wallet has a single address set at index 0.
    for ((wid, kind) in kinds) when (kind) {
        // distinct() derives each index once; accounts at indices 3 and 25 give 0 through 19 plus
        // 25, so 21 index sets.
        WalletKind.MNEMONIC ->
            WalletService
                .deriveAccounts(
                    secrets.mnemonicOf(wid),
                    ((0 until 20) + accounts.filter { it.walletId == wid }
                        .map { it.derivationIndex }).distinct())
                .forEach { (deriv, chains) -> byWalletDeriv[wid to deriv] = chains }
        // Only derivation index 0 exists here, so accounts of this wallet must use 0.
        WalletKind.PRIVATE_KEY -> byWalletDeriv[wid to 0] =
            WalletService.keyAddresses(secrets.privateKeyOf(wid))
    }
    // getValue throws if an account's (wallet id, derivation index) pair was never derived, for
    // example a private-key account whose derivation index is not 0. Each copy takes the account's
    // own index, and insertion order follows the accounts list.
    val addrMap = accounts.associateTo(LinkedHashMap()) { a ->
        a.index to byWalletDeriv.getValue(a.walletId to a.derivationIndex).map { it.copy(account = a.index) }
    }
    return addrMap to byWalletDeriv
}

private fun WalletViewModel.importPrivateKey(key: String, password: String): Pair<WalletSecrets, Int> = vault.appendPrivateKey(key, password)

private fun WalletViewModel.importMnemonic(mnemonic: String, password: String): Pair<WalletSecrets, Int> =
    vault.appendWallet(mnemonic, password)

// Arms the stored password behind the biometric cipher on IO; the outcome decides whether
// biometric unlock stays enabled, and a failure shows a message.
fun WalletViewModel.finishBioEnroll(pw: String, cipher: Cipher) {
    viewModelScope.launch {
        // Any exception from enabling counts as not enabled, so the stored flag and the UI state
        // stay false.
        val enabled = runCatching { withContext(Dispatchers.IO) { vault.enableBiometric(pw, cipher) } }.isSuccess
        lock.biometricEnabled = enabled
        biometricEnabled = enabled
        if (!enabled) bioMessage = Txt.t(R.string.bio_enable_failed)
    }
}

/** Import flow: derive on Default, count and store on IO. Failures are
 *  mapped to localized error messages. */
internal suspend fun WalletViewModel.importWallet(privateKey: Boolean, input: String, password: String) {
    try {
        discoveryJob?.join()
        // Waits for running discovery first. At 50 or more, check throws IllegalStateException,
        // which shows the generic import-failed message.
        check(withContext(Dispatchers.IO) { countAccounts() } < 50)
        val (secrets, id) = if (privateKey) {
            val key = PrivateKeyInput.normalize(input) ?: throw IllegalArgumentException("invalid private key")
            val derived = withContext(Dispatchers.Default) { keyAddresses(key) }
            val existingAddrs = accountAddrs.values.flatten().map { it.address.lowercase() }.toSet()
            // Lowercased on both sides, so addresses differing only in letter case still count as
            // duplicates.
            if (derived.any { it.address.lowercase() in existingAddrs }) {
                throw DuplicateWalletException() // an address of this key is already known
            }
            withContext(Dispatchers.IO) { importPrivateKey(key, password) }
        } else {
            val phrase = WalletService.normalize(input)
            withContext(Dispatchers.Default) { deriveMnemonicAddresses(phrase) }
            withContext(Dispatchers.IO) { importMnemonic(phrase, password) }
        }
        loadAccounts(secrets)
        val added = accounts.first { it.walletId == id }
        currentAccount = added.index
        accountStore.current = added.index
        val addrs = accountAddrs.getValue(added.index)
        // Navigates only if the user is still on the import screen.
        if (screen is Screen.ImportWallet) {
            openWallet(addrs)
            screen = Screen.Home(addrs)
        }
        // Only mnemonic wallets get account discovery.
        if (!privateKey) discoverAccounts(id)
    } catch (_: DuplicateWalletException) {
        importWalletError = Txt.t(R.string.wallet_already_imported)
    } catch (_: WrongPasswordException) {
        importWalletError = Txt.t(R.string.pw_wrong)
    } catch (e: CancellationException) {
        throw e // cancellation propagates without setting an error
    } catch (_: Throwable) {
        importWalletError = Txt.t(R.string.wallet_import_failed)
    } finally {
        // Runs on success, failure and cancellation alike, so the busy flag never sticks.
        importWalletBusy = false
        updatePolling()
    }
}

/** One history record and the chain it was read from. */
data class ChainRecord(val chain: ChainAdapter, val record: TxRecord)

/** Balances of one chain as shown: loading, loaded at a time, or failed keeping the last loaded value. */
sealed interface BalanceState {
    data object Loading : BalanceState
    data class Loaded(val balances: Balances, val atMillis: Long) : BalanceState
    data class Failed(val message: String, val last: Loaded?) : BalanceState
}

/** The native coin on [chainId] can't pay the fee: [need] against [have], in base units. */
data class FeeShort(val chainId: String, val need: BigInteger, val have: BigInteger)
