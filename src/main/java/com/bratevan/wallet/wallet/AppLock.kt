package com.bratevan.wallet.wallet

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** The app password (kept as a salted PBKDF2 hash), failed attempts with a cool-down, and the biometric flag. */
class AppLock(context: Context) {
    companion object {
        const val MAX_ATTEMPTS = 5
        const val COOLDOWN_MS = 30_000L
        private const val ITERATIONS = 100_000
    }

    private val prefs = context.getSharedPreferences("app_lock", Context.MODE_PRIVATE)

    /** Write-only: sets a new password and clears failed attempts. */
    var password: String
        @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
        set(value) {
            val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
            check(prefs.edit().putString("salt", b64(salt)).putString("hash", b64(hash(value, salt)))
                .putInt("fails", 0).putLong("until", 0L).commit()) { "lock write failed" }
        }

    var biometricEnabled: Boolean
        get() = prefs.getBoolean("bio", false)
        set(value) { prefs.edit().putBoolean("bio", value).commit() }

    fun hasPassword(): Boolean = prefs.contains("hash")

    /** Checks [pw]; refused while cooling down. Every [MAX_ATTEMPTS]th failure in a row starts a cool-down. */
    fun verify(pw: String): Boolean {
        if (!hasPassword() || cooldownLeft() > 0) return false
        val salt = Base64.decode(prefs.getString("salt", ""), Base64.NO_WRAP)
        val ok = MessageDigest.isEqual(hash(pw, salt), Base64.decode(prefs.getString("hash", ""), Base64.NO_WRAP))
        val fails = if (ok) 0 else prefs.getInt("fails", 0) + 1
        val edit = prefs.edit()
        if (fails >= MAX_ATTEMPTS) edit.putInt("fails", 0).putLong("until", System.currentTimeMillis() + COOLDOWN_MS)
        else edit.putInt("fails", fails)
        edit.commit()
        return ok
    }

    fun attemptsLeft(): Int = MAX_ATTEMPTS - prefs.getInt("fails", 0)

    /** Milliseconds until the next attempt is allowed; 0 when none is pending. */
    fun cooldownLeft(): Long = (prefs.getLong("until", 0L) - System.currentTimeMillis()).coerceAtLeast(0L)

    fun clear() {
        prefs.edit().clear().commit()
    }

    private fun hash(pw: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(pw.toCharArray(), salt, ITERATIONS, 256)).encoded

    private fun b64(b: ByteArray) = Base64.encodeToString(b, Base64.NO_WRAP)
}
