/*
 * Holds one complete set of named color tokens for the app's UI; Theme.kt builds a light and a
 * dark instance, and isDark records which one it is.
 */
package com.bratevan.wallet.ui.theme

import androidx.compose.ui.graphics.Color

data class BratevanColors(
    val isDark: Boolean,
    val bg: Color,
    val card: Color,
    val text: Color,
    val sub: Color,
    val weak: Color,
    val accent: Color,
    val accentSoft: Color,
    val accentText: Color,
    val btn: Color,
    val btnText: Color,
    val line: Color,
    val link: Color,
    val ok: Color,
    val okSoft: Color,
    val warn: Color,
    val warnSoft: Color,
    val bad: Color,
    val badSoft: Color,
    val dis: Color,
    val disText: Color,
    val track: Color,
    val pill: Color,
)
