package com.bratevan.wallet.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv
import kotlin.text.take
import kotlin.text.takeLast

@Composable
fun CreatedScreen(vm: WalletViewModel, s: Screen.Created) {
    val c = Tv.c
    // The button passes the same address list this screen shows to enterWallet.
    TvPage(
        cta = { TvButton(tr(R.string.created_enter), { vm.enterWallet(s.addresses) }, Modifier.fillMaxWidth()) },
    ) {
        Spacer(Modifier.height(120.dp))
        Box(
            Modifier.size(64.dp).clip(CircleShape).background(c.okSoft),
            contentAlignment = Alignment.Center,
        ) {
            // With a null content description, screen readers skip this icon.
            Icon(
                painterResource(R.drawable.ic_check), null, tint = c.ok,
                modifier = Modifier.size(32.dp),
            )
        }
        H1(tr(R.string.created_title))
        Lead(tr(R.string.created_lead))

        Spacer(Modifier.height(16.dp))
        // One row per chain: icon | ticker | address.
        s.addresses.forEach { a ->
            Row(
                Modifier.fillMaxWidth().height(56.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painterResource(tokenIconFor(a.chain.id)), null,
                    modifier = Modifier.size(28.dp).clip(CircleShape),
                )
                Spacer(Modifier.width(12.dp))
                // The fixed 64.dp width starts every address at the same x position, whatever the
                // ticker length.
                Text(
                    a.chain.tokenStandard, color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.width(64.dp),
                )
                // Addresses longer than 14 characters are cut to the first 6 and last 4 around an
                // ellipsis, so a 42-character address shows as 11 characters. Addresses of 14 or
                // fewer are shown whole.
                Text(shortAddr(a.address), color = c.sub, fontSize = 14.sp, style = LtrText)
            }
            // A divider follows every row, including the last one.
            Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        }
    }
}

// ── Helpers ─────────────────────────────────────────────────────────────────

fun shortAddr(a: String): String =
    if (a.length > 14) "${a.take(6)}…${a.takeLast(4)}" else a
