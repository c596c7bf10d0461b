/*
 * Defines the two fixed palettes and the theme composable that chooses between them. BratevanTheme
 * turns a ThemeMode into a dark flag, picks a palette, matches the system bar icons to it, maps a
 * few tokens into a Material 3 scheme, and provides the palette to content through LocalBratevan.
 */
package com.bratevan.wallet.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Light palette, used for ThemeMode.LIGHT, for SYSTEM when the device is not dark, and as
 * LocalBratevan's default.
 */
val LightColors = BratevanColors(
    isDark = false,
    bg = Color(0xFFFFFFFF),
    card = Color(0xFFF5F7FA),
    text = Color(0xFF101820),
    sub = Color(0xFF6B7680),
    weak = Color(0xFFEDF2F7),
    accent = Color(0xFF027AFF),
    accentSoft = Color(0xFFEAF3FF),
    accentText = Color(0xFF0A5BC4),
    btn = Color(0xFF0A6BE8),
    btnText = Color(0xFFFFFFFF),
    line = Color(0xFFEEF1F4),
    link = Color(0xFF0A6BE8),
    ok = Color(0xFF12805C),
    okSoft = Color(0xFFE8F5EF),
    warn = Color(0xFF9A5B00),
    warnSoft = Color(0xFFFFF6E5),
    bad = Color(0xFFD92D20),
    badSoft = Color(0xFFFDEDEC),
    dis = Color(0xFFEDF2F7),
    disText = Color(0xFFA3ACB5),
    track = Color(0xFFDDE3EA),
    pill = Color(0xFFFFFFFF),
)

/**
 * Dark palette: btn and btnText hold the same values as in LightColors, and pill reuses the track
 * value.
 */
val DarkColors = BratevanColors(
    isDark = true,
    bg = Color(0xFF080A0E),
    card = Color(0xFF161A20),
    text = Color(0xFFFFFFFF),
    sub = Color(0xFFA1AAB5),
    weak = Color(0xFF20252D),
    accent = Color(0xFF2F8BFF),
    accentSoft = Color(0xFF0F2238),
    accentText = Color(0xFF8EC0FF),
    btn = Color(0xFF0A6BE8),
    btnText = Color(0xFFFFFFFF),
    line = Color(0xFF1E232A),
    link = Color(0xFF5AA2FF),
    ok = Color(0xFF3DD39A),
    okSoft = Color(0xFF10241C),
    warn = Color(0xFFF5B544),
    warnSoft = Color(0xFF2A2112),
    bad = Color(0xFFFF6B5E),
    badSoft = Color(0xFF2B1513),
    dis = Color(0xFF1C2128),
    disText = Color(0xFF5D6670),
    track = Color(0xFF2A313A),
    pill = Color(0xFF2A313A),
)

/**
 * Read outside BratevanTheme, this falls back to LightColors. Being static, a palette switch
 * recomposes all of the content, not only its readers.
 */
val LocalBratevan = staticCompositionLocalOf { LightColors }

/**
 * Aplica tokens Bratevan y mapea el M3 ColorScheme a ellos, para que los composables
 * MaterialTheme (diálogos, inputs) hereden la paleta clara/oscura. El modo lo decide
 * ThemeMode (Sistema/Claro/Oscuro).
 */
@Composable
fun BratevanTheme(mode: ThemeMode, content: @Composable () -> Unit) {
    // SYSTEM follows the device setting on each composition, so a system dark-mode change picks
    // the palette again; LIGHT and DARK ignore the device.
    val dark = when (mode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val c = if (dark) DarkColors else LightColors
    val view = LocalView.current
    // Skipped in edit mode, such as layout previews, where there is no real window to adjust.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar appearance is applied
        // again whenever dark flips.
        SideEffect {
            // If the view's context is not directly an Activity, no window is found and the bars
            // are left unchanged.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            val ic = WindowCompat.getInsetsController(window, view)
            // Light appearance means dark bar icons, so it is turned on only with the light
            // palette.
            ic.isAppearanceLightStatusBars = !dark
            ic.isAppearanceLightNavigationBars = !dark
        }
    }
    // Only these slots point at Bratevan tokens; every other M3 color keeps the library default.
    val scheme = if (dark) darkColorScheme(
        primary = c.accent, background = c.bg, onBackground = c.text,
        surface = c.bg, onSurface = c.text, error = c.bad,
    ) else lightColorScheme(
        primary = c.accent, background = c.bg, onBackground = c.text,
        surface = c.bg, onSurface = c.text, error = c.bad,
    )
    MaterialTheme(colorScheme = scheme) {
        // Provided inside MaterialTheme, so content gets both the M3 scheme and the full palette
        // from the same dark decision.
        CompositionLocalProvider(LocalBratevan provides c) { content() }
    }
}
