package com.bratevan.wallet.wallet

import java.security.MessageDigest
import java.security.SecureRandom

/** BIP-39 over the Simplified Chinese word list from the app's assets; the seed comes from the normalized phrase. */
object ChineseMnemonic {
    @Volatile private var words: List<String> = emptyList()
    @Volatile private var index: Map<String, Int> = emptyMap()

    /** Takes the UTF-8 word list, one word a line; anything but 2048 distinct words is refused. */
    fun load(bytes: ByteArray) {
        val list = String(bytes, Charsets.UTF_8).lines().map { it.trim() }.filter { it.isNotEmpty() }
        require(list.size == 2048 && list.toSet().size == 2048) { "bad word list" }
        index = list.withIndex().associate { it.value to it.index }
        words = list
    }

    val available: Boolean get() = words.size == 2048

    /** A new 12-word phrase from 128 random bits. */
    fun generate(): String {
        check(available) { "word list not loaded" }
        val entropy = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val bits = bits(entropy) + bits(sha256(entropy)).take(entropy.size / 4)
        return bits.chunked(11).joinToString(" ") { chunk -> words[chunk.fold(0) { n, b -> n * 2 + b }] }
    }

    fun looksChinese(input: String): Boolean = input.any { it in '\u4e00'..'\u9fff' }

    /** One word per character, whitespace dropped, single spaces between. */
    fun normalize(input: String): String = input.filterNot { it.isWhitespace() }.toList().joinToString(" ")

    /** Word count, list membership and the SHA-256 checksum. */
    fun isValid(phrase: String): Boolean {
        if (!available) return false
        val list = normalize(phrase).split(" ")
        if (list.size !in setOf(12, 15, 18, 21, 24)) return false
        val bits = list.flatMap { w -> val i = index[w] ?: return false; (10 downTo 0).map { (i shr it) and 1 } }
        val checksumBits = list.size * 11 / 33
        val entropy = bits.dropLast(checksumBits).chunked(8).map { b -> b.fold(0) { n, x -> n * 2 + x }.toByte() }.toByteArray()
        return bits.takeLast(checksumBits) == bits(sha256(entropy)).take(checksumBits)
    }

    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b)

    private fun bits(b: ByteArray): List<Int> = b.flatMap { x -> (7 downTo 0).map { (x.toInt() shr it) and 1 } }
}
