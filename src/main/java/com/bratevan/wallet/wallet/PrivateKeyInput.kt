package com.bratevan.wallet.wallet

import kotlin.text.Regex

/**
 * Recognizes a 32-byte secp256k1 private key (hex, optional `0x`) and normalizes it
 * to the lowercase, unprefixed 64-hex form.
 */
internal object PrivateKeyInput {
    /** The secp256k1 group order `n`; a valid private-key scalar lies in `[1, n-1]`. */
    private const val SECP256K1_N = "fffffffffffffffffffffffffffffffebaaedce6af48a03bbfd25e8cd0364141"

    /**
     * Lowercase-only is enough because input is lowercased before matching.
     */
    private val HEX = Regex("^[0-9a-f]{64}$")

    /**
     * Returns the lowercase 64-hex key, or `null` if [input] isn't a usable key — a wrong
     * length, non-hex, the zero scalar, or a value `>= n`. Accepts `0x`/`0X`-prefixed and
     * mixed-case input; trims whitespace.
     */
    fun normalize(input: String): String? {
        // Lowercasing first lets removePrefix also strip an uppercase "0X".
        val h = input.trim().lowercase().removePrefix("0x")
        if (!HEX.matches(h)) return null
        if (h.all { it == '0' }) return null
        // Both strings are 64 lowercase hex digits, so lexicographic order matches numeric order.
        if (h >= SECP256K1_N) return null
        return h
    }

    /** True iff [normalize] accepts [input]. */
    fun looksLike(input: String): Boolean = normalize(input) != null
}
