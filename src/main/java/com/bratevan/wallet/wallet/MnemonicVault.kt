/*
 * Keeps the wallet's recovery secrets in a private preferences file named "vault", where the
 * encoded WalletSecrets are AES-GCM encrypted under a PBKDF2 key made from the password and a
 * stored salt, and kept under "salt", "iv" and "data". Every read path goes through open(), which
 * derives the key again and turns a failed GCM tag into WrongPasswordException. The append methods
 * open, add and save again with the same key and salt. Biometric unlock adds a key-store key that
 * seals the password itself, and passwordOf unseals it, so both credentials reach the same key
 * derivation.
 */
package com.bratevan.wallet.wallet

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * The encrypted store of [WalletSecrets]: AES-GCM under a PBKDF2 key from the app password. Biometric unlock keeps
 * the password sealed by a key-store key; a legacy store holds a phrase sealed by a key-store key alone.
 */
class MnemonicVault(context: Context) {
    /**
     * ITERATIONS is not stored with the data, so changing it makes every existing store fail to
     * open as if the password were wrong.
     */
    private companion object {
        const val ITERATIONS = 100_000
        const val KEY_STORE = "AndroidKeyStore"
        const val BIO_KEY = "vault_bio"
        const val LEGACY_KEY = "vault_legacy"
        const val AES_GCM = "AES/GCM/NoPadding"
    }

    /**
     * All vault state lives here under the keys salt, iv, data, bio, bio_iv, legacy and legacy_iv.
     */
    private val prefs = context.getSharedPreferences("vault", Context.MODE_PRIVATE)

    /**
     * A store that has only a legacy entry still counts as existing.
     */
    fun exists(): Boolean = prefs.contains("data") || isLegacy()

    /** Replaces the store with a single wallet, [mnemonic], under [password]; biometric unlock is dropped. */
    fun create(mnemonic: String, password: String) {
        // A fresh 16-byte salt on each create gives the same password a different key per store;
        // later appends reuse this salt.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // With replace = true the whole preferences file is cleared first, so bio, bio_iv and
        // legacy entries go with it.
        save(WalletSecrets(mnemonic), derive(password, salt), salt, replace = true)
    }

    /** Opens every wallet; a wrong password throws [WrongPasswordException]. */
    fun openWallets(credential: Credential): WalletSecrets = open(passwordOf(credential)).first

    /**
     * The password is checked by open before anything is added, so a wrong password throws
     * WrongPasswordException and nothing is written.
     */
    fun appendWallet(mnemonic: String, password: String): Pair<WalletSecrets, Int> =
        append(password) { it.add(mnemonic) }

    fun appendPrivateKey(key: String, password: String): Pair<WalletSecrets, Int> =
        append(password) { it.addPrivateKey(key) }

    fun isLegacy(): Boolean = prefs.contains("legacy")

    /** The phrase of a legacy store, or null when there is none. */
    fun loadLegacy(): String? {
        val data = prefs.getString("legacy", null) ?: return null
        // The cast fails when the key store has no entry under this alias.
        val key = keyStore().getKey(LEGACY_KEY, null) as SecretKey
        return String(gcm(Cipher.DECRYPT_MODE, key, bytes("legacy_iv")).doFinal(unb64(data)), Charsets.UTF_8)
    }

    /** Seals [password] with [cipher] (from [bioEncryptCipher], unlocked by the biometric prompt). */
    fun enableBiometric(password: String, cipher: Cipher) {
        // The cipher's IV was chosen at init in bioEncryptCipher, so it must be stored next to the
        // sealed bytes for bioDecryptCipher to rebuild the same GCM parameters.
        val sealed = cipher.doFinal(password.toByteArray(Charsets.UTF_8))
        // commit returns false when the write fails; the check turns that into an exception so
        // biometric unlock is not reported as on when nothing was saved.
        check(prefs.edit().putString("bio", b64(sealed)).putString("bio_iv", b64(cipher.iv)).commit()) { "vault write failed" }
    }

    fun disableBiometric() {
        prefs.edit().remove("bio").remove("bio_iv").commit()
        keyStore().deleteEntry(BIO_KEY)
    }

    /**
     * Only the stored sealed password is checked, not whether the key-store key still exists.
     */
    fun hasBiometric(): Boolean = prefs.contains("bio")

    /** An encrypt cipher under a new key-store key that needs the user's biometric authentication. */
    fun bioEncryptCipher(): Cipher {
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE)
        // Generating under the BIO_KEY alias replaces any earlier key of that alias in the Android
        // key store, so a password sealed before can no longer be unsealed.
        generator.init(
            KeyGenParameterSpec.Builder(BIO_KEY, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .build(),
        )
        // No IV is given, so the provider picks one; enableBiometric reads it back from cipher.iv.
        return Cipher.getInstance(AES_GCM).apply { init(Cipher.ENCRYPT_MODE, generator.generateKey()) }
    }

    /**
     * The returned cipher has to pass through the biometric prompt before passwordOf calls doFinal
     * on it; a missing bio_iv throws IllegalStateException.
     */
    fun bioDecryptCipher(): Cipher = gcm(Cipher.DECRYPT_MODE, keyStore().getKey(BIO_KEY, null) as SecretKey, bytes("bio_iv"))

    fun wipe() {
        prefs.edit().clear().commit()
        keyStore().apply { deleteEntry(BIO_KEY); deleteEntry(LEGACY_KEY) }
    }

    /**
     * Both branches give the password string, so a biometric unlock still opens the data through
     * derive and the stored salt.
     */
    private fun passwordOf(credential: Credential): String = when (credential) {
        is Credential.Password -> credential.value
        is Credential.Bio -> String(credential.cipher.doFinal(bytes("bio")), Charsets.UTF_8)
    }

    private fun append(password: String, add: (WalletSecrets) -> Pair<WalletSecrets, Int>): Pair<WalletSecrets, Int> {
        val (secrets, key) = open(password)
        val added = add(secrets)
        // save initialises a new encrypt cipher, so the stored IV is replaced while key and salt
        // stay the same.
        save(added.first, key, bytes("salt"))
        return added
    }

    private fun open(password: String): Pair<WalletSecrets, SecretKey> {
        val key = derive(password, bytes("salt"))
        val plain = try {
            gcm(Cipher.DECRYPT_MODE, key, bytes("iv")).doFinal(bytes("data"))
        } catch (e: AEADBadTagException) {
            throw WrongPasswordException()
        }
        // The key is returned so append can save again without a second PBKDF2 run.
        return WalletSecrets.decode(String(plain, Charsets.UTF_8)) to key
    }

    /** [replace] also drops everything else stored (biometric and legacy entries). */
    private fun save(secrets: WalletSecrets, key: SecretKey, salt: ByteArray, replace: Boolean = false) {
        val cipher = Cipher.getInstance(AES_GCM).apply { init(Cipher.ENCRYPT_MODE, key) }
        val data = cipher.doFinal(secrets.encode().toByteArray(Charsets.UTF_8))
        // SharedPreferences.Editor applies clear() before the puts of the same commit, so the new
        // salt, iv and data survive the clear.
        val edit = prefs.edit().apply { if (replace) clear() }
        // Salt, IV and ciphertext are written in one commit, so they are never stored out of step
        // with each other.
        check(edit.putString("salt", b64(salt)).putString("iv", b64(cipher.iv)).putString("data", b64(data)).commit()) {
            "vault write failed"
        }
    }

    private fun derive(password: String, salt: ByteArray): SecretKey {
        // 100,000 iterations of HMAC-SHA256 produce 256 bits, used as an AES-256 key.
        val raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).encoded
        return SecretKeySpec(raw, "AES")
    }

    /**
     * The 128-bit tag length must match the one used when the data was sealed.
     */
    private fun gcm(mode: Int, key: SecretKey, iv: ByteArray) =
        Cipher.getInstance(AES_GCM).apply { init(mode, key, GCMParameterSpec(128, iv)) }

    /**
     * An AndroidKeyStore instance must be loaded with null before entries can be read or deleted.
     */
    private fun keyStore() = KeyStore.getInstance(KEY_STORE).apply { load(null) }

    /**
     * Any missing entry becomes an IllegalStateException naming that entry, for example "vault has
     * no salt".
     */
    private fun bytes(name: String) = unb64(checkNotNull(prefs.getString(name, null)) { "vault has no $name" })

    /**
     * NO_WRAP keeps each value on one line, and unb64 decodes with the same flag.
     */
    private fun b64(b: ByteArray) = Base64.encodeToString(b, Base64.NO_WRAP)

    private fun unb64(s: String) = Base64.decode(s, Base64.NO_WRAP)
}
