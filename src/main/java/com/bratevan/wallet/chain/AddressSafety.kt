package com.bratevan.wallet.chain

import java.util.Locale

/**
 * Address handling that guards against poisoned addresses: look-alike
 * addresses that share the head and tail of a real one.
 *
 *  - [same] compares the whole address, ignoring case.
 *  - [checksumOk] compares a mixed-case address against its checksummed form.
 *  - [lookAlike] catches candidates that share the head/tail shape of a
 *    known address without being that address.
 *
 * Pure string logic: no crypto dependency, testable on the JVM.
 */
object AddressSafety {

    /** Address without its prefix; the two-character prefix form is lower-cased. */
    fun body(address: String): String {
        val a = address.trim()
        return when {
            a.startsWith("0x") || a.startsWith("0X") -> a.substring(2).lowercase(Locale.ROOT)
            a.startsWith("T") -> a.substring(1)
            else -> a
        }
    }

    /**
     * Full comparison (case-insensitive) of the address body and its first
     * two characters.
     */
    fun same(a: String, b: String): Boolean =
        body(a) == body(b) && a.trim().take(2).equals(b.trim().take(2), ignoreCase = true)

    /**
     * A hex address that mixes upper and lower case carries a checksum in its
     * capitalization; it must then equal [checksummed] exactly.
     * Addresses without mixed case (all lower/upper) carry no checksum and
     * cannot be verified — reported as safe by convention of the format.
     */
    fun checksumOk(input: String, checksummed: String): Boolean {
        val a = input.trim().removePrefix("0x").removePrefix("0X")
        val mixed = a.any { it in 'a'..'f' } && a.any { it in 'A'..'F' }
        // No mixed case = no checksum in the capitalization = nothing to verify.
        if (!mixed) return true
        val reference = checksummed.trim().removePrefix("0x").removePrefix("0X")
        return a == reference
    }

    /**
     * Poisoned-address heuristic: do [a] and [b] share a head and a tail of
     * 3+ characters, or a head or tail of 5+, while NOT being the same
     * address? That shape is what address-poisoning attackers mine for.
     */
    fun lookAlike(a: String, b: String): Boolean {
        if (same(a, b)) return false
        val x = body(a)
        val y = body(b)
        if (x.length < 10 || y.length < 10) return false
        val head = x.commonPrefixWith(y).length
        val tail = x.commonSuffixWith(y).length
        return (head >= 3 && tail >= 3) || tail >= 5 || head >= 5
    }

    /** First address in [known] that [input] looks like, or null. */
    fun findLookAlike(input: String, known: Collection<String>): String? =
        known.firstOrNull { lookAlike(input, it) }

    /** True only when [address] is the [same] as one of [known]. */
    fun contains(known: Collection<String>, address: String): Boolean =
        known.any { same(it, address) }

    /**
     * What a scanned or pasted QR contains: the address, and the chain id and
     * token when the QR states them.
     */
    data class QrTarget(val address: String, val chainId: Long? = null, val token: String? = null)

    /**
     * Pull the address (and the chain id when the QR states one) out of a QR
     * payload. Supports bare addresses and URI forms
     * (scheme and `pay-` prefixes, `@<chainId>`, and `/transfer?address=`).
     */
    fun parseQr(raw: String): QrTarget {
        val text = raw.trim()
        // Drop a short, letters-only scheme prefix up to the first ':'.
        val body = run {
            val colon = text.indexOf(':')
            if (colon in 1..20 && text.substring(0, colon).all { it.isLetter() }) text.substring(colon + 1).removePrefix("//") else text
        }.removePrefix("pay-")
        // Split query string and path.
        val query = body.substringAfter('?', "")
        val path = body.substringBefore('?')
        val head = path.substringBefore('/')
        val chainPart = head.substringAfter('@', "").trim().ifEmpty { null }
        val chainId = chainPart?.let {
            if (it.startsWith("0x", true)) it.substring(2).toLongOrNull(16) else it.toLongOrNull()
        }
        val plain = head.substringBefore('@').trim()
        // Token transfer: <token>/transfer?address=<recipient>
        val function = path.substringAfter('/', "")
        if (function.startsWith("transfer")) {
            val params = query.split('&').map { it.split('=', limit = 2) }
            val recipient = params.firstOrNull { it.size == 2 && it[0] == "address" }?.get(1)?.trim()
            if (recipient != null) return QrTarget(recipient, chainId, token = plain)
        }
        return QrTarget(plain, chainId)
    }

    /** Just the address from a QR/paste payload (see [parseQr]). */
    fun addressFromQr(raw: String): String = parseQr(raw).address

    /** Outcome of checking a scanned QR against the wallet's context. */
    sealed interface QrCheck {
        data object Ok : QrCheck {
            override fun toString(): String = ""
        }
        /** QR names a different chain than the wallet is scanning for. */
        data class WrongChain(val qrChainId: Long) : QrCheck
        /** QR names a token other than the one being sent. */
        data object WrongToken : QrCheck
    }

    /**
     * Context-aware QR check. When the QR carries no chain/token info, that
     * dimension is skipped (can't check what isn't stated).
     */
    fun checkQr(
        q: QrTarget,
        isEvm: Boolean,
        chainId: Long,
        usdtContract: String,
        sendingUsdt: Boolean,
    ): QrCheck {
        if (isEvm && q.chainId != null && q.chainId != chainId) return QrCheck.WrongChain(q.chainId)
        if (q.token != null && (!sendingUsdt || !q.token.equals(usdtContract, ignoreCase = true))) {
            return QrCheck.WrongToken
        }
        return QrCheck.Ok
    }
}
