package com.bratevan.wallet.ui

import androidx.lifecycle.viewModelScope
import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.WalletKind
import com.bratevan.wallet.wallet.WalletSecrets
import com.bratevan.wallet.wallet.WalletService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.crypto.Cipher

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
        a.index to byWalletDeriv.getValue(a.walletId to a.derivationIndex).map { it.copy(index = a.index) }
    }
    return addrMap to byWalletDeriv
}

private fun WalletViewModel.importPrivateKey(key: String, password: String): Pair<WalletSecrets, Int> = vault.appendPrivateKey(key, password)

private fun WalletViewModel.importMnemonic(mnemonic: String, password: String): Pair<WalletSecrets, Int> =
    vault.appendWallet(mnemonic, password)

// Arms the stored password behind the biometric cipher on IO; the outcome decides whether
// biometric unlock stays enabled, and a failure shows a message.
fun WalletViewModel.finishBioEnroll(pw: String, cen: Cipher) {
    viewModelScope.launch {
        // Any exception from enabling counts as not enabled, so the stored flag and the UI state
        // stay false.
        val enabled = runCatching { withContext(Dispatchers.IO) { vault.enableBiometric(pw, cen) } }.isSuccess
        lock.setBiometricEnabled(enabled)
        biometricEnabled = enabled
        if (!enabled) bioMessage = Txt.t(R.string.bio_enable_failed)
    }
}
