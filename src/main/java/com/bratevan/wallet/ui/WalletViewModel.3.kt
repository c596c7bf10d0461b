package com.bratevan.wallet.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.Prices
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.chain.USE_TESTNET
import com.bratevan.wallet.i18n.Lang
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.net.ProxyClient
import com.bratevan.wallet.ui.theme.ThemeMode
import com.bratevan.wallet.update.UpdateInfo
import com.bratevan.wallet.update.Updater
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.AccountList
import com.bratevan.wallet.wallet.AccountStore
import com.bratevan.wallet.wallet.AppLock
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.MnemonicVault
import com.bratevan.wallet.wallet.SentTxStore
import com.bratevan.wallet.wallet.WalletKind
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletViewModel(app: Application) : AndroidViewModel(app) {
    private val vault      = MnemonicVault(app)
    private val lock  = AppLock(app)
    private val sentStore  = SentTxStore(app)
    private val accountStore = AccountStore(app)
    private val settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val client     = ProxyClient(versionName = "BRATEVAN-Android/" + appVersion(app), deviceId = installId())

    // Current screen; starts at Loading.
    var screen by mutableStateOf<Screen>(Screen.Loading)
        private set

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
        private set
    var currentAccount by mutableIntStateOf(accountStore.current)
        private set
    /**
     * Starts with a single mnemonic wallet under id 0 until the real wallets are known.
     */
    var walletKinds by mutableStateOf<Map<Int, WalletKind>>(mapOf(0 to WalletKind.MNEMONIC))
        private set
    private val accountAddrs = mutableStateMapOf<Int, List<ChainAddress>>()
    // Cached address lists, keyed by a pair of ids.
    private val pool = HashMap<Pair<Int, Int>, List<ChainAddress>>()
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
        private set
    /** True while the user is pulling the list down to refresh. */
    var pulling by mutableStateOf(false)
        private set

    // Latest fetched prices, null until loaded.
    var prices by mutableStateOf<Prices?>(null)
        private set

    // Value native coins too; off on testnet.
    private var valueNativeCoins = !USE_TESTNET
    var discoveredAccounts by mutableIntStateOf(0)
        private set

    var unlockError by mutableStateOf<String?>(null)
        private set

    // Biometric unlock: on only if enabled in the lock and the vault holds a biometric key.
    var biometricEnabled by mutableStateOf(lock.biometricEnabled && vault.hasBiometric())
    var bioEnrollPending by mutableStateOf<String?>(null)
    var bioMessage by mutableStateOf<String?>(null)

    // Sending
    var sendBusy by mutableStateOf(false)
    var sendError by mutableStateOf<String?>(null)
    var txStatus by mutableStateOf<TxStatus>(TxStatus.Pending)

    // History
    var history by mutableStateOf<List<com.bratevan.shared.core.history.HistoryEntry>?>(null)
    var historyErrors by mutableStateOf<List<String>>(emptyList())
    var historyBusy by mutableStateOf(false)

    init {
        // When the silent unlock succeeds, nothing here changes the screen, so it stays at
        // Loading.
        viewModelScope.launch {
            // Try a silent unlock off the main thread, otherwise pick the start screen.
            if (!withContext(Dispatchers.IO) { vault.unlockSilently() })
                // With a stored vault, a biometric key routes to Bio and its absence to Locked.
                // Onboarding is shown only when no vault exists.
                screen = if (vault.exists) { if (vault.hasBiometric()) Screen.Bio else Screen.Locked } else Screen.Onboarding
        }
    }

    var zhMnemonic by mutableStateOf(false)

    // Importing a wallet; busy blocks repeated taps.
    var importWalletBusy by mutableStateOf(false)
    var importWalletError by mutableStateOf<String?>(null)

    private val lastChecked = HashMap<String, Long>()
    private val expectingUntil = HashMap<String, Long>()

    // Whether the app is in the foreground; true at start.
    private var inForeground = true

    // Time of the last user interaction, on the elapsedRealtime clock.
    private var lastInteraction = android.os.SystemClock.elapsedRealtime()

    var feeShort by mutableStateOf<String?>(null)
    private val otherNative = mutableStateMapOf<Int, BigInteger>()
    var otherNativeDone by mutableStateOf(false)
    var maxBusy by mutableStateOf(false)
    var submitted by mutableStateOf<String?>(null)
    var quoteBusy by mutableStateOf(false)
    var feeNotice by mutableStateOf<String?>(null)

    /**
     * The "aa" preferences file is opened on first use, not at construction.
     */
    private val aaPrefs: SharedPreferences by lazy {
        getApplication<Application>().getSharedPreferences("aa", Context.MODE_PRIVATE)
    }

    private var backgroundAt = 0L
    private var balanceJob: Job? = null
    private var discoveryJob: Job? = null
    private var historyJob: Job? = null
    private var lastRefreshAt = 0L
    private var otherJob: Job? = null
    private var pollJob: Job? = null
    private var pricesFetchedAt = 0L
    private var sendJob: Job? = null
    private var walletVisible = false

    private val versionName = appVersion(app)

    private var updateJob: kotlinx.coroutines.Job? = null
    private var lastUpdateCheck = 0L
    private val updater = Updater(app, "https://updates.example/android/testnet.json")
    private var update by mutableStateOf<UpdateInfo?>(null)
    private var updatePhase by mutableStateOf<UpdatePhase>(UpdatePhase.Idle)
    private var updateDialog by mutableStateOf(false)

    /**
     * Read as milliseconds, like elapsedRealtime, COLD_INTERVAL is two minutes, IDLE_STOP three,
     * EXPECT_WINDOW ten, and polling runs between 30 seconds and two minutes.
     */
    private companion object {
        const val COLD_INTERVAL = 120_000L
        const val DISCOVERY_GAP = 2
        const val EXPECT_WINDOW = 600_000L
        const val IDLE_STOP = 180_000L
        const val MANUAL_DEBOUNCE = 3_000L
        const val POLL_MAX = 120_000L
        const val POLL_MIN = 30_000L
    }
}
