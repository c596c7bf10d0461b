/*
 * Robolectric checks of the app's resources: two strings resolve in English and Simplified
 * Chinese, every R field maps back to a resource of the same type and name, and every string uses
 * the same positional placeholders in both locales. inLocale builds a context from a copy of the
 * app configuration, so the shared configuration is left unchanged.
 */
package com.bratevan.wallet

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    private fun inLocale(tag: String): Context = app.createConfigurationContext(
        Configuration(app.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) })

    @Test
    fun stringResolvesInEnglishAndSimplifiedChinese() {
        assertEquals("Account 2", inLocale("en").getString(R.string.account_default, 2))
        assertEquals("账户 2", inLocale("zh-CN").getString(R.string.account_default, 2))
    }

    @Test
    fun linkedIdsEqualCheckedInR() {
        val res = app.resources
        for (type in R::class.java.declaredClasses) for (f in type.declaredFields) {
            val id = f.getInt(null)
            // Style resources named with dots appear in R with underscores, so the field name is
            // turned back before comparing, for example Theme_App to Theme.App.
            val name = if (type.simpleName == "style") f.name.replace('_', '.') else f.name
            assertEquals("${type.simpleName}/$name", "${res.getResourceTypeName(id)}/${res.getResourceEntryName(id)}")
        }
    }

    @Test
    fun chineseStringsTakeTheSameFormatArguments() {
        val en = inLocale("en"); val zh = inLocale("zh-CN")
        // Only positional placeholders such as %1$s or %2$d are compared, and they are sorted, so
        // a translation may reorder them but must not drop or add one.
        val args = Regex("%\\d+\\$[sd]")
        for (f in R.string::class.java.declaredFields) {
            val id = f.getInt(null)
            assertEquals(f.name, args.findAll(en.getString(id)).map { it.value }.sorted().toList(),
                args.findAll(zh.getString(id)).map { it.value }.sorted().toList())
        }
    }
}
