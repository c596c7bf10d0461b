package com.bratevan.wallet.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.USE_TESTNET
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.DerivationSelfCheck

// Per-chain token icon: tron→TRX, ethereum→ETH, anything else→BNB.
fun tokenIconFor(chainId: String) = when (chainId) {
    "tron" -> R.drawable.token_trx
    "ethereum" -> R.drawable.token_eth
    else -> R.drawable.token_bnb
}

/**
 * Landing screen with create and import actions, legal links and, on testnet builds, the
 * derivation self-check result.
 */
@Composable
fun WelcomeScreen(vm: WalletViewModel) {
    val c = Tv.c
    // Derivation self-check, run once and remembered for this composition.
    val selfCheck = remember { DerivationSelfCheck.run() }
    TvPage(
        header = {
            Spacer(Modifier.height(140.dp))
            Image(painterResource(R.drawable.logo_wordmark), "Northwind", Modifier.width(172.dp).height(46.dp), colorFilter = ColorFilter.tint(c.text))
            Spacer(Modifier.height(18.dp))
            Text(tr(R.string.welcome_tagline), color = c.sub, fontSize = 17.sp, lineHeight = 27.sp)
        },
        content = {
            TvButton(tr(R.string.welcome_create), { vm.createWallet() }, Modifier.fillMaxWidth())
            TvButton(tr(R.string.welcome_import), { vm.importWallet() }, Modifier.fillMaxWidth(), kind = BtnKind.SECONDARY)
            // The sentence is formatted with two marker characters; it is split on them and
            // the terms / privacy labels are inserted after the first two segments as links.
            val term = tr(R.string.legal_terms); val priv = tr(R.string.legal_privacy)
            val p = tr(R.string.welcome_terms, "\u0001", "\u0002")
            val lc = c
            Text(
                buildAnnotatedString {
                    // One link style is shared by both legal links.
                    val link = TextLinkStyles(SpanStyle(color = lc.link, fontWeight = FontWeight.Bold))
                    p.split('\u0001', '\u0002').forEachIndexed { i, seg ->
                        append(seg)
                        // Segments from index 2 on get no link. With no markers, terms is appended
                        // at the end. With one marker, privacy ends up after the final segment.
                        when (i) {
                            0 -> withLink(LinkAnnotation.Clickable("terms", link) { vm.openLegal("terms") }) { append(term) }
                            1 -> withLink(LinkAnnotation.Clickable("privacy", link) { vm.openLegal("privacy") }) { append(priv) }
                        }
                    }
                },
                Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 4.dp).testTag("welcome_terms"),
                color = c.sub, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 19.sp
            )
            // Self-check banner: shown on testnet builds only.
            if (USE_TESTNET) Text(
                if (selfCheck.passed) tr(R.string.selfcheck_pass) else tr(R.string.selfcheck_fail),
                Modifier.fillMaxWidth().testTag("selfcheck"),
                color = if (selfCheck.passed) c.sub else c.bad,
                fontSize = 11.sp, textAlign = TextAlign.Center
            )
        }
    )
}
