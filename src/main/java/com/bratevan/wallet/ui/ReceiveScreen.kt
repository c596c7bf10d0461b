package com.bratevan.wallet.ui

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.USE_TESTNET
import com.bratevan.wallet.ui.theme.Tv

/** The receive card of one address: QR, network warning, copy, save to the gallery and share. */
@Composable
fun ReceiveScreen(vm: WalletViewModel, s: Screen.Receive) {
    val c = Tv.c
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val addr = s.home.addresses[s.index]
    val chain = addr.chain
    val card = remember(addr) { ReceiveCard.render(ctx, chain, addr.address, USE_TESTNET) }
    var copied by remember(addr) { mutableStateOf(false) }
    // Null until a save was tried; then whether it worked.
    var saved by remember(addr) { mutableStateOf<Boolean?>(null) }
    // Showing the address means a payment may come: poll this chain as hot for a while.
    LaunchedEffect(addr) { vm.expectIncoming(chain.id) }
    val back = { vm.goTo(s.home) }
    BackHandler(onBack = back)
    val shareTitle = tr(R.string.receive_share_title)
    val shareText = tr(R.string.receive_share_text, exchangeNetworkName(chain), addr.address)
    TvPage(
        top = { TopBar(back, tr(R.string.receive)) },
        bottom = {
            TvButton(
                tr(if (copied) R.string.copied else R.string.copy_address),
                { clipboard.setText(AnnotatedString(addr.address)); copied = true },
                Modifier.fillMaxWidth().testTag("receive_copy"),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                TvButton(
                    tr(R.string.receive_save_image),
                    { saved = ReceiveCard.saveToGallery(ctx, card, chain, addr.address) },
                    Modifier.weight(1f).testTag("receive_save"), kind = BtnKind.SECONDARY,
                )
                TvButton(
                    tr(R.string.share),
                    {
                        ReceiveCard.shareIntent(ctx, card, chain, addr.address, shareText)
                            ?.let { runCatching { ctx.startActivity(Intent.createChooser(it, shareTitle)) } }
                    },
                    Modifier.weight(1f).testTag("receive_share"), kind = BtnKind.SECONDARY, leading = R.drawable.ic_share,
                )
            }
        },
    ) {
        StatusLine(
            R.drawable.ic_warning,
            tr(if (chain.id == TronAdapter.id) R.string.receive_warn_tron else R.string.receive_warn_evm),
            c.warn, Modifier.padding(vertical = 8.dp),
        )
        Image(
            card.asImageBitmap(), tr(R.string.receive_qr),
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).testTag("receive_card"),
        )
        Spacer(Modifier.height(12.dp))
        Text(tr(R.string.receive_network, chain.network.label), color = c.sub, fontSize = 13.sp)
        Text(
            addr.address,
            Modifier.fillMaxWidth().padding(top = 6.dp).clip(RoundedCornerShape(12.dp)).background(c.card).padding(14.dp)
                .testTag("receive_address"),
            color = c.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, style = LtrText,
        )
        saved?.let {
            StatusLine(
                if (it) R.drawable.ic_check else R.drawable.ic_alert,
                tr(if (it) R.string.receive_saved else R.string.receive_save_failed),
                if (it) c.ok else c.bad, Modifier.padding(vertical = 8.dp),
            )
        }
    }
}
