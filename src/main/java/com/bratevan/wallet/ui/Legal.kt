/*
 * Shows a terms or privacy document from a bundled Markdown asset inside a TV page with a top bar.
 * The text is read once per document and language pair and cached across recompositions, then each
 * line is turned into a styled Text, a bullet Row or a Spacer. The system back key and the top bar
 * both send the view model to the screen stored in s.back.
 */
package com.bratevan.wallet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv
import java.util.Locale

@Composable
fun LegalScreen(vm: WalletViewModel, s: Screen.Legal) {
    val c = Tv.c
    // The docs are bundled as Markdown, one per language under assets/legal/.
    // Chinese locales get the zh copy, every other locale the English one; a
    // missing or unreadable asset yields an empty page.
    val ctx = LocalContext.current
    val lang = if (Locale.getDefault().language == "zh") "zh" else "en"
    val doc = s.doc
    // Keyed on doc and lang, so switching the document or the locale language reads the asset
    // again; otherwise the file is read only once.
    val text = remember(doc, lang) {
        runCatching {
            ctx.assets.open("legal/$doc.$lang.md").bufferedReader().use { it.readText() }
        }.getOrDefault("")
    }
    // Remembered so the same lambda instance goes to BackHandler and TopBar on every
    // recomposition.
    val back = remember(vm, s) { { vm.goTo(s.back) } }
    BackHandler(onBack = back)
    // Any doc other than TERMS gets the privacy title.
    TvPage(top = { TopBar(back, tr(if (s.doc == LegalDoc.TERMS) R.string.legal_terms else R.string.legal_privacy)) }) {
        Spacer(Modifier.height(4.dp))
        // Minimal Markdown rendering: headings (# ... ## ...), bullets (- ...),
        // blank-line breaks, and body text.
        text.lines().forEach { rawLine ->
            val line = rawLine.trimEnd()
            // Each marker must be followed by a space and start the line, so "#Title", "-item" or
            // an indented "  - x" is rendered as body text.
            when {
                line.startsWith("# ") -> Text(
                    line.removePrefix("# "), color = c.text, fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold, lineHeight = 32.sp,
                    modifier = Modifier.padding(top = 8.dp, bottom = 8.dp).testTag("legal_title"),
                )
                line.startsWith("## ") -> Text(
                    line.removePrefix("## "), color = c.text, fontSize = 17.sp,
                    fontWeight = FontWeight.Bold, lineHeight = 24.sp,
                    modifier = Modifier.padding(top = 18.dp, bottom = 6.dp),
                )
                line.startsWith("- ") -> Row(modifier = Modifier.padding(bottom = 6.dp)) {
                    Text("•", color = c.sub, fontSize = 14.sp, lineHeight = 22.sp)
                    Spacer(Modifier.width(8.dp))
                    Text(line.removePrefix("- "), color = c.text, fontSize = 14.sp, lineHeight = 22.sp)
                }
                line.isBlank() -> Spacer(Modifier.height(4.dp))
                else -> Text(line, color = c.text, fontSize = 14.sp, lineHeight = 22.sp, modifier = Modifier.padding(bottom = 6.dp))
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}
