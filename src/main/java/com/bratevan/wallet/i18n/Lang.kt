package com.bratevan.wallet.i18n

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/** The display language: "" follows the system, "en" English, "zh-CN" Simplified Chinese. */
object Lang {
    private const val PREFS = "settings"
    private const val KEY = "language"

    fun saved(ctx: Context): String =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "") ?: ""

    fun save(ctx: Context, tag: String) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, tag).apply()
    }

    /** zh-CN/SG, Hans and bare zh count; TW/HK/MO and Hant do not. */
    fun isSimplifiedChinese(locale: Locale): Boolean {
        if (locale.language != "zh") return false
        if (locale.script.isNotEmpty()) return locale.script == "Hans"
        return locale.country !in setOf("TW", "HK", "MO")
    }

    /**
     * [base] in the saved language (unchanged when following the system). Also sets the default
     * Locale, so texts that read Locale.getDefault() follow the choice.
     */
    fun wrap(base: Context): Context {
        val tag = saved(base)
        if (tag.isEmpty()) {
            Locale.setDefault(Resources.getSystem().configuration.locales[0])
            return base
        }
        val locale = Locale.forLanguageTag(tag)
        Locale.setDefault(locale)
        val cfg = Configuration(base.resources.configuration)
        cfg.setLocale(locale)
        return base.createConfigurationContext(cfg)
    }
}
