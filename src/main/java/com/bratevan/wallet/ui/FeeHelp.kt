/*
 * Builds the screen explaining how to get the chain's native coin for fees. It resolves the chosen
 * chain's address from s.home, reads the loaded native balance and the required amount s.need, and
 * derives the missing amount from them. It then lays out fee methods (only when the network has a
 * sponsor), a have/need/missing card, a receive route with copy and QR, a list of the wallet's
 * other accounts that can fund this one, and closing notes. The per-account balances and the
 * lookup-done flag come from the view model; only the copied flag is local state.
 */
package com.bratevan.wallet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.BscAdapter
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.ui.theme.Tv

import java.math.BigInteger

/**
 * Explains how to get the chain's native coin for fees: shows the current,
 * required and missing amounts in the chain's own symbol, and offers receiving
 * to this account's address or funding from another account in the wallet.
 */
@Composable
fun FeeHelpScreen(vm: WalletViewModel, s: Screen.FeeHelp) {
    val c = Tv.c
    val clipboard = LocalClipboardManager.current
    // indexOfFirst gives -1 when no address has chainId, and coerceAtLeast(0) then falls back to
    // the first address, so idx is never negative.
    val idx = s.home.addresses.indexOfFirst { it.chain.id == s.chainId }.coerceAtLeast(0)
    val addr = s.home.addresses[idx]
    val chain = addr.chain
    val gas = chain.nativeSymbol
    // Holds the balances already loaded for this chain; it is null when none are loaded, and the
    // "have" row then shows a dash.
    val bal = vm.loadedBalances(chain.id)
    val have = bal?.native
    // Set only when need and have are both known and need exceeds have. For example, need 5 and
    // have 2 give 3. When need is 5 and have is 5 or more, the value is null and the missing row
    // is hidden.
    val missing = if (s.need != null && have != null && s.need > have) s.need - have else null
    // Remembered, so it stays true for as long as the screen is in composition once the address is
    // copied, and the button keeps the copied label.
    var copied by remember { mutableStateOf(false) }
    val goBack = { vm.goTo(s.back) }
    // Routes the system back gesture to the same target, s.back, as the top bar and the bottom
    // button.
    BackHandler(onBack = goBack)
    val isTron = chain.id == TronAdapter.id

    TvPage(
        top = { TopBar(onBack = goBack, title = tr(R.string.fee_explain_title)) },
        bottom = {
            TvButton(tr(R.string.back), goBack, kind = BtnKind.SECONDARY, modifier = Modifier.fillMaxWidth())
        },
    ) {
        // The methods card is shown only when the network has a sponsor; the rent option is added
        // only on Tron.
        if (chain.network.sponsor != null) {
            SectionLabel(tr(R.string.fx_methods))
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.card).padding(horizontal = 16.dp, vertical = 4.dp),
            ) {
                if (isTron) {
                    MethodRow(tr(R.string.pay_rent), tr(R.string.fx_rent))
                }
                MethodRow(tr(R.string.pay_usdt), tr(if (isTron) R.string.fx_usdt_tron else R.string.fx_usdt_evm, gas))
                // last = true leaves out the divider under the final row.
                MethodRow(tr(R.string.pay_native, gas), tr(R.string.fx_native, gas), last = true)
            }
        }
        // Current, required and missing native balance.
        SectionLabel(tr(R.string.fee_help_link, gas))
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.card).padding(horizontal = 16.dp, vertical = 6.dp),
        ) {
            AmountRow(tr(R.string.fee_help_have), have?.let { fmtUnits(it, chain.nativeDecimals, gas) } ?: "—")
            // The need row is shown only when a required amount was passed in.
            if (s.need != null) AmountRow(tr(R.string.fee_help_need), fmtUnits(s.need, chain.nativeDecimals, gas))
            if (missing != null) {
                AmountRow(tr(R.string.fee_help_missing), fmtUnits(missing, chain.nativeDecimals, gas), strong = true)
            }
        }
        Spacer(Modifier.height(4.dp))
        // Route 1: receive the native coin at this account's address.
        SectionLabel(tr(R.string.fee_help_way1, gas))
        // The text names the network so funds are sent on the chain this address belongs to.
        Text(tr(R.string.fee_help_way1_body, gas, chain.networkName), color = c.sub, fontSize = 14.sp, lineHeight = 22.sp)
        Spacer(Modifier.height(10.dp))
        Text(
            addr.address,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.card).padding(14.dp)
                .testTag("fee_help_address"),
            color = c.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 23.sp,
            style = LtrText,
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            TvButton(
                tr(if (copied) R.string.copied else R.string.copy_address),
                {
                    // Copies the plain address to the clipboard and switches the button label.
                    clipboard.setText(AnnotatedString(addr.address))
                    copied = true
                },
                modifier = Modifier.weight(1f).testTag("fee_help_copy"),
            )
            // Opens Receive with the same home and idx, so the QR belongs to the same address that
            // is shown above.
            TvButton(
                tr(R.string.fee_help_qr),
                { vm.openReceive(s.home, idx) },
                modifier = Modifier.weight(1f),
                kind = BtnKind.SECONDARY,
            )
        }
        // Route 2: fund from another account in this wallet.
        val others = vm.accounts.filter { it.index != vm.currentAccount }
        // The whole second route is hidden when the current account is the only one.
        if (others.isNotEmpty()) {
            SectionLabel(tr(R.string.fee_help_way2, gas))
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.card).padding(vertical = 4.dp),
            ) {
                for (acc in others) {
                    // otherNative is keyed by account index; a key can exist with a null value,
                    // which is why known is checked apart from bal.
                    val bal = vm.otherNative[acc.index]
                    // No entry yet means the balance hasn't been fetched; a spinner shows until the lookup is done.
                    val known = acc.index in vm.otherNative
                    // Only a positive balance counts as funded; only funded rows become clickable
                    // and show a chevron.
                    val funded = bal != null && bal.signum() > 0
                    val rowMod = Modifier.fillMaxWidth().heightIn(min = 60.dp)
                        .let { if (funded) it.clickable { vm.fundFromAccount(acc.index, chain.id) } else it }
                    Row(
                        rowMod.testTag("fee_from_${acc.index}").padding(horizontal = 14.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The avatar seed comes from that account's own addresses, not from the
                        // current one.
                        Avatar(avatarSeed(vm.addressesOf(acc.index)), acc.avatar, size = 32.dp)
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) takes the leftover width, so the balance and chevron stay at
                        // the row's end.
                        MiddleEllipsisText(vm.accountLabel(acc), modifier = Modifier.weight(1f), color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        when {
                            // The spinner shows only while this account has no entry and the
                            // lookup is still running. Once otherNativeDone is set, a missing
                            // entry falls through to the dash, the same as an entry whose value is
                            // null.
                            !known && !vm.otherNativeDone -> CircularProgressIndicator(
                                modifier = Modifier.size(16.dp), color = c.accent, strokeWidth = 2.dp,
                            )
                            bal == null -> Text("—", color = c.sub, fontSize = 13.sp)
                            else -> {
                                // A zero balance is still printed, but in the muted color,
                                // matching its row not being tappable.
                                Text(fmtUnits(bal, chain.nativeDecimals, gas), color = if (funded) c.text else c.sub, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, style = LtrText)
                            }
                        }
                        if (funded) {
                            Icon(
                                painter = painterResource(R.drawable.ic_chevron_right),
                                contentDescription = null,
                                tint = c.sub,
                                modifier = Modifier.padding(start = 6.dp).size(16.dp),
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(tr(R.string.fee_help_way2_note), color = c.sub, fontSize = 12.sp, lineHeight = 18.sp)
        }
        // Softer facts, after the actionable ones.
        SectionLabel(tr(R.string.fx_save))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            StatusLine(R.drawable.ic_check, tr(R.string.fee_per_tx_note), c.sub)
            // The BEP20 saving tip is shown on every chain except BSC.
            if (chain.id != BscAdapter.id) StatusLine(R.drawable.ic_check, tr(R.string.fx_save_bep20), c.sub)
            // The extra Tron note appears only on Tron.
            if (isTron) StatusLine(R.drawable.ic_check, tr(R.string.fee_help_tron_note), c.sub)
        }
        Spacer(Modifier.height(14.dp))
        // The warning uses the network name, so it names the chain the address is on.
        StatusLine(R.drawable.ic_alert, tr(R.string.fee_help_network_note, chain.networkName), c.sub)
        Spacer(Modifier.height(12.dp))
    }
}

/** A label with its amount at the end of the row; [strong] highlights the amount. */
@Composable
private fun AmountRow(label: String, value: String, strong: Boolean = false) {
    val c = Tv.c
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), color = c.sub, fontSize = 14.sp)
        // strong switches the amount to the bad color and extra-bold weight; it is used only for
        // the missing row.
        Text(value, color = if (strong) c.bad else c.text, fontSize = 15.sp, fontWeight = if (strong) FontWeight.ExtraBold else FontWeight.SemiBold, style = LtrText)
    }
}

/**
 * Shows a bold title over muted body text, with a 1dp line below unless last is set, so that
 * stacked rows in one card are separated only between one another.
 */
@Composable
private fun MethodRow(title: String, body: String, last: Boolean = false) {
    val c = Tv.c
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
        Text(title, color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(body, color = c.sub, fontSize = 13.sp, lineHeight = 19.sp)
    }
    if (!last) Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
}

/** [value] formatted with [decimals], thousands-grouped, followed by [symbol]. */
private fun fmtUnits(value: BigInteger, decimals: Int, symbol: String): String =
    Codec.groupThousands(Codec.formatUnits(value, decimals)) + " $symbol"
