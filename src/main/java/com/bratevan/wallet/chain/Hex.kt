/*
 * Converts between hex strings and byte arrays; decoding accepts an optional 0x prefix.
 */
package com.bratevan.wallet.chain

import java.util.Locale

object Hex {
    fun decode(h: String): ByteArray {
        val s = if (h.startsWith("0x")) h.substring(2) else h
        // Odd length gets a leading zero, so "abc" decodes to bytes 0x0a, 0xbc.
        val even = if (s.length % 2 == 0) s else "0$s"
        return ByteArray(even.length / 2) {
            even.substring(it * 2, it * 2 + 2).toInt(16).toByte()
        }
    }

    fun encode(b: ByteArray): String = b.joinToString("") { "%02x".format(Locale.ROOT, it) }
}
