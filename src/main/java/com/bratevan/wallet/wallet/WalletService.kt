package com.bratevan.wallet.wallet

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.Chains
import com.bratevan.wallet.chain.TxCodec

import wallet.core.jni.Curve
import wallet.core.jni.HDWallet
import wallet.core.jni.Mnemonic
import wallet.core.jni.PrivateKey

/**
 * Wallet operations built on Trust Wallet Core. A wallet (mnemonic or imported
 * private key) holds derived accounts; addresses are derived from the stored
 * mnemonic or key.
 */
object WalletService {
    /** [chinese] only takes effect when ChineseMnemonic is available. */
    fun generateMnemonic(chinese: Boolean = false): String =
        if (chinese && ChineseMnemonic.available) ChineseMnemonic.generate()
        else HDWallet(128, "").mnemonic() // 12 words

    /** Canonical form: trimmed, lowercase, single-spaced words; Chinese input goes through ChineseMnemonic. */
    fun normalize(input: String): String =
        if (ChineseMnemonic.looksChinese(input)) ChineseMnemonic.normalize(input)
        else input.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")

    fun isChinese(mnemonic: String): Boolean = ChineseMnemonic.looksChinese(mnemonic)

    /** Valid word count (12/15/18/21/24) and wordlist membership + checksum. */
    fun isValidMnemonic(input: String): Boolean {
        // Normalize first so extra spaces or capitals don't fail the checksum.
        val norm = normalize(input)
        if (isChinese(norm)) return ChineseMnemonic.isValid(norm)
        val words = norm.split(" ").size
        return words in setOf(12, 15, 18, 21, 24) && Mnemonic.isValid(norm)
    }

    fun hdWallet(mnemonic: String): HDWallet {
        val norm = normalize(mnemonic)
        return if (isChinese(norm)) {
            // Passing false below skips the library's wordlist check, so validity is enforced here
            // instead.
            require(ChineseMnemonic.isValid(norm)) { "invalid mnemonic" }
            HDWallet(norm, "", false) // skip English-only wordlist validation
        } else {
            HDWallet(norm, "")
        }
    }

    /** This mnemonic's address for every chain ([account], default 0). */
    fun deriveAddresses(mnemonic: String, account: Int = 0): List<ChainAddress> =
        deriveAccounts(mnemonic, listOf(account)).getValue(account)

    /** Derive addresses for several accounts at once, keyed by requested index. */
    fun deriveAccounts(mnemonic: String, accounts: List<Int>): Map<Int, List<ChainAddress>> {
        // Built once and reused for every requested index; an invalid mnemonic throws even when
        // accounts is empty.
        val wallet = hdWallet(mnemonic)
        // Duplicate indices collapse to one map entry, and an empty list yields an empty map.
        return accounts.associateWith { i ->
            Chains.all.map { ChainAddress(it, it.deriveAddress(wallet, i), i) }
        }
    }

    /** Parse a hex private key; throws if malformed or not a valid secp256k1 scalar. */
    fun privateKey(hex: String): PrivateKey {
        val norm = PrivateKeyInput.normalize(hex) ?: throw IllegalArgumentException("invalid private key")
        val raw = TxCodec.hexToBytes(norm)
        return try {
            require(PrivateKey.isValid(raw, Curve.SECP256K1)) { "invalid private key" }
            PrivateKey(raw)
        } finally {
            // Wipe the decoded key bytes on both paths, whether validation passes or throws.
            raw.fill(0)
        }
    }

    /**
     * Any failure, including a null from normalization, reads as invalid.
     */
    fun isValidPrivateKey(input: String): Boolean = runCatching { privateKey(input) }.isSuccess

    /** An imported key maps to one address per chain. */
    fun keyAddresses(hex: String, account: Int = 0): List<ChainAddress> {
        val key = privateKey(hex)
        return Chains.all.map {
            ChainAddress(it, it.coinType.deriveAddress(key), account)
        }
    }

    /** Signing key for an account's wallet on [chain]. */
    fun signingKey(secrets: WalletSecrets, account: Account, chain: ChainAdapter): PrivateKey =
        when (secrets.kindOf(account.walletId) ?: error("missing wallet")) {
            WalletKind.MNEMONIC -> chain.privateKey(
                hdWallet(secrets.mnemonicFor(account)),
                account.derivationIndex,
            )
            WalletKind.PRIVATE_KEY -> privateKey(secrets.privateKeyFor(account))
        }

    /** An account's addresses for every chain. */
    fun accountAddresses(secrets: WalletSecrets, account: Account): List<ChainAddress> {
        val base = when (secrets.kindOf(account.walletId) ?: error("missing wallet")) {
            WalletKind.MNEMONIC -> deriveAddresses(secrets.mnemonicFor(account), account.derivationIndex)
            // An imported key has a single key per chain, so derivationIndex is ignored.
            WalletKind.PRIVATE_KEY -> keyAddresses(secrets.privateKeyFor(account))
        }
        // Both branches stamp their own index (derivationIndex, or 0 for imported keys), so
        // overwrite it with the account's own index.
        return base.map { it.copy(account = account.index) }
    }
}
