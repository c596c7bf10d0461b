package com.bratevan.wallet.ui

import androidx.compose.ui.graphics.Color
import java.security.MessageDigest

/** Deterministic avatar artwork. Style index 0..COUNT-1 selects a renderer; the same (style, seed) always draws identical art. */
object Avatars {
    /**
     * Must equal the number of renderers in Avatar's when; the default style and the incoming
     * style are both reduced modulo this value.
     */
    const val COUNT = 6

    // Avatar palette; color picking needs at least 3 distinct colors.
    internal val palette = listOf(
        Color(0xFF027AFF),
        Color(0xFF00A67E),
        Color(0xFFFFB020),
        Color(0xFFFF6B5C),
        Color(0xFF6E56CF),
        Color(0xFF00A3C4),
        Color(0xFFF26BA8),
        Color(0xFF1F2A44),
        Color(0xFF7CC444),
        Color(0xFFFF8A3D),
    )

    /** SHA-256 of the lowercased seed text — deterministic across devices and runs. */
    fun seed(text: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(text.lowercase().toByteArray())

    /** Deterministic default style from the seed (last byte). */
    fun defaultStyle(text: String): Int = (seed(text)[31].toInt() and 0xFF) % COUNT
}
