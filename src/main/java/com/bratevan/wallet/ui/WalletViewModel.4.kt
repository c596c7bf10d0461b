package com.bratevan.wallet.ui

import android.app.Application
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.PriceCodec
import com.bratevan.wallet.chain.Prices
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.AccountStore
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.ChineseMnemonic
import com.bratevan.wallet.wallet.MnemonicVault
import com.bratevan.wallet.wallet.PasswordRules
import com.bratevan.wallet.wallet.WalletSecrets
import com.bratevan.wallet.wallet.WalletService
import java.math.BigDecimal
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletViewModel(application: Application) : AndroidViewModel(application) {

    private val vault: MnemonicVault
    private val accountStore: AccountStore

    // Addresses of every account, keyed by account index.
    private val accountAddrs = mutableStateMapOf<Int, List<ChainAddress>>()

    // Derived addresses keyed by (account, chain); rebuilt on every account load.
    private val pool = HashMap<Pair<Int, Int>, List<ChainAddress>>()

    var bioEnrollPending: String? by mutableStateOf(null)
        private set
    var bioMessage: String? by mutableStateOf(null)
        private set

    var sendBusy: Boolean by mutableStateOf(false)
        private set
    var sendError: String? by mutableStateOf(null)
        private set
    // Status of the last sent transaction.
    var txStatus: TxStatus by mutableStateOf<TxStatus>(TxStatus.Pending)
        private set

    // Transaction history across chains.
    var history: List<ChainRecord> by mutableStateOf<List<ChainRecord>>(emptyList())
        private set
    var historyErrors: List<String> by mutableStateOf<List<String>>(emptyList())
        private set
    var historyBusy: Boolean by mutableStateOf(false)
        private set

    // Whether new wallets get a Chinese mnemonic; only set while the Chinese word list is available.
    var zhMnemonic by mutableStateOf(false)
        private set
    // Prices are refetched at most once a minute unless forced.
    private var pricesFetchedAt = 0L
    var importWalletBusy: Boolean by mutableStateOf(false)
        private set
    var importWalletError: String? by mutableStateOf(null)
        private set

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
            try {
                // The target home is read before the screen switches to Loading below; after that
                // switch it is no longer available.
                val home = (screen as? Screen.ImportWallet)?.home
                if (privateKey) {
                    val account = WalletService.accountForPrivateKey(input)
                    val address = WalletService.accountAddress(account)
                    // The vault and the account store are rewritten together off the main thread
                    // before any cached state is dropped.
                    withContext(Dispatchers.IO) {
                        vault.replaceWithPrivateKey(account.secret, password)
                        accountStore.replaceWithPrivateKey(address)
                    }
                } else {
                    withContext(Dispatchers.IO) {
                        vault.replace(
                            input = WalletService.normalize(input),
                            password = password,
                            passphrase = "",
                            accounts = WalletService.defaultAccounts(),
                        )
                        accountStore.reset()
                    }
                }
                // A new wallet has new accounts, so every cached balance/address/tx list is stale.
                backgroundScan = null
                invalidateAccounts()
                stopAutoLock()
                // With no captured home, or a locked one, a fresh Home is used instead.
                val target = if (home == null || home.locked) Screen.Home() else home
                txOptions = null
                screen = Screen.Loading
                loadHome(password, revealSeedOnPin = false, revealTarget = target)
            } finally {
                // The busy flag is cleared only while the screen is still Loading when the
                // coroutine ends, whether it ends normally or by an exception.
                if (screen is Screen.Loading) importWalletBusy = false
            }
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
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                vault.replace(
                    input = s.mnemonic,
                    password = pw,
                    passphrase = "",
                    accounts = WalletService.defaultAccounts(),
                )
                accountStore.reset()
            }
            // The password is kept until biometric enrollment picks it up.
            if (bio) bioEnrollPending = pw
            loadHome(pw, revealSeedOnPin = false, revealTarget = Screen.Home())
        }
        return null
    }

    /** Derives the accounts for the wallet's kinds, refreshes [accounts] and returns the current
     * account's addresses. */
    private suspend fun loadAccounts(wallets: WalletSecrets): List<ChainAddress> {
        val kinds = wallets.kinds
        val list = withContext(Dispatchers.IO) { accountStore.accounts(kinds) }
        val (map, newPool) = withContext(Dispatchers.Default) {
            WalletService.deriveAddresses(wallets, kinds, list)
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

    // --- Unlock / password ------------------------------------------------------------------------

    var unlockError: String? by mutableStateOf(null)
        private set
    /** Whether biometric unlock is turned on. */
    var biometricEnabled: Boolean by mutableStateOf(false)
        private set
    var discoveredAccounts: Int by mutableIntStateOf(0)

    private suspend fun refreshPrices(force: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        // For example, with a fetch at 10_000 ms, a call at 69_999 ms is skipped and one at 70_000
        // ms refetches.
        if (!force && prices != null && now - pricesFetchedAt < 60_000L) return
        // The timestamp is set before the fetch, so a failed fetch also waits a full minute before
        // the next unforced try.
        pricesFetchedAt = now
        // A failed fetch, or a reply that does not parse, keeps the previous prices.
        val p = runCatching { withContext(Dispatchers.IO) { fetchPrices(getApplication()) } }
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

    private var valueNativeCoins = false

    /** Preview hook: sets the given quotes (or none) and status, and turns on native-coin valuing. */
    internal fun setPreviewState(prices: Prices?, status: TxStatus = TxStatus.Pending) {
        this.prices = prices
        // Previews always value native coins, even when prices is null; values then come out null.
        valueNativeCoins = true
        txStatus = status
    }

    val needsUpgrade: Boolean get() = vault.isLegacy()

    private companion object
}
