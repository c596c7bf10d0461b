package com.bratevan.wallet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.PaymentQr
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.ui.theme.Tv

/** The send form: recipient (paste, scan, suggestions, what is known of it), amount and max. */
@Composable
fun SendScreen(vm: WalletViewModel, s: Screen.Send) {
    val c = Tv.c
    val chain = s.from.chain
    val usdt = s.kind == TxKind.USDT
    val symbol = if (usdt) "USDT" else chain.nativeSymbol
    val decimals = if (usdt) chain.usdtDecimals else chain.nativeDecimals
    var to by remember(s) { mutableStateOf(s.prefillTo) }
    var amount by remember(s) { mutableStateOf(s.prefillAmount) }
    var scanning by remember { mutableStateOf(false) }
    var scanError by remember { mutableStateOf<Int?>(null) }
    var lookAlike by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    val bal = vm.loadedBalances(chain.id)
    val have = bal?.let { if (usdt) it.usdt else it.native }
    val problem = remember(s, to) { vm.addressProblem(s.from, to) }
    val info = remember(s, to, problem) { if (to.isBlank() || problem != null) null else vm.recipientInfo(s.from, to) }
    val suggestions = remember(s) { vm.suggestions(s.from) }
    val back = { vm.backHome(s.home) }
    BackHandler(onBack = back)
    fun edited() { scanError = null; vm.clearSendError() }
    // A look-alike recipient is sent to only after the warning is acknowledged.
    fun next(ack: Boolean) {
        if (info?.lookAlikeOf != null && !ack) lookAlike = true else vm.prepare(s, to, amount, ack)
    }
    TvPage(
        top = { TopBar(back, tr(R.string.send) + " " + symbol) },
        bottom = {
            TvButton(
                tr(if (vm.sendBusy) R.string.send_estimating else R.string.next), { next(false) },
                Modifier.fillMaxWidth().testTag("send_next"),
                enabled = !vm.sendBusy && to.isNotBlank() && amount.isNotBlank(),
            )
        },
    ) {
        Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            TokenIcon(if (usdt) R.drawable.token_usdt else tokenIconFor(chain.id), if (usdt) tokenIconFor(chain.id) else null, 28.dp)
            Spacer(Modifier.width(10.dp))
            Text("${chain.network.label} · ${chain.tokenStandard}", color = c.sub, fontSize = 14.sp)
        }
        FieldLabel(tr(R.string.to_address), Modifier.padding(top = 8.dp))
        TvField(
            to, { to = it.trim(); edited() }, Modifier.testTag("send_to"),
            placeholder = tr(R.string.send_addr_hint), isError = problem != null, singleLine = false,
            textStyle = TextStyle(fontSize = 15.sp, textDirection = TextDirection.Ltr),
            trailing = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LinkText(tr(R.string.send_paste), {
                        clipboard.getText()?.text?.trim()?.let { to = it; edited() }
                    }, Modifier.testTag("send_paste"))
                    IconButton({ scanning = true }, Modifier.size(44.dp).testTag("send_scan")) {
                        Icon(painterResource(R.drawable.ic_scan), tr(R.string.scan), Modifier.size(22.dp), tint = c.text)
                    }
                }
            },
        )
        (problem ?: scanError?.let { tr(it) })?.let {
            StatusLine(R.drawable.ic_alert, it, c.bad, Modifier.padding(top = 8.dp).testTag("send_address_error"))
        }
        info?.let {
            val own = it.ownAccount
            StatusLine(
                if (it.firstTime) R.drawable.ic_alert else R.drawable.ic_check,
                when {
                    own != null -> tr(R.string.addr_own_account, vm.accountName(own))
                    it.usedCount > 0 -> tr(R.string.addr_used_before, it.usedCount)
                    else -> tr(R.string.addr_first_time)
                },
                if (it.firstTime) c.warn else c.ok, Modifier.padding(top = 8.dp).testTag("send_recipient"),
            )
        }
        if (to.isBlank() && suggestions.isNotEmpty()) FieldLabel(tr(R.string.recent_address), Modifier.padding(top = 16.dp))
        if (to.isBlank()) suggestions.forEach { g ->
            Row(
                Modifier.fillMaxWidth().heightIn(min = 52.dp).clickable { to = g.address; edited() }.testTag("send_suggestion"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (g.account != null) Avatar(avatarSeed(vm.addressesOf(g.account.index)), g.account.avatar, 28.dp)
                else Icon(painterResource(R.drawable.ic_clock), null, Modifier.size(28.dp).padding(4.dp), tint = c.sub)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    g.account?.let { Text(vm.accountName(it), color = c.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
                    Text(shortAddr(g.address) + if (g.count > 0) " · " + tr(R.string.recent_times, g.count) else "",
                        color = c.sub, fontSize = 13.sp, style = LtrText)
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            FieldLabel(tr(R.string.amount), Modifier.weight(1f))
            have?.let { Text(tr(R.string.send_available, Codec.formatUnits(it, decimals) + " " + symbol), Modifier.padding(bottom = 8.dp), color = c.sub, fontSize = 13.sp) }
        }
        TvField(
            amount, { amount = it.trim(); edited() }, Modifier.testTag("send_amount"),
            placeholder = "0", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            trailing = {
                if (vm.maxBusy) CircularProgressIndicator(Modifier.padding(12.dp).size(18.dp), color = c.accent, strokeWidth = 2.dp)
                // The native coin's maximum leaves room for the fee, which needs the recipient.
                else LinkText(tr(R.string.send_max), {
                    if (!usdt) vm.maxNative(s, to) { amount = it }
                    else have?.let { amount = Codec.formatUnits(it, decimals) }
                }, Modifier.testTag("send_max"))
            },
        )
        if (!usdt) Text(tr(R.string.send_max_note), Modifier.padding(top = 6.dp), color = c.sub, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        // A USDT send pays its fee in the native coin, unless the network's sponsor takes USDT for it.
        if (usdt && bal != null && bal.native.signum() == 0) StatusLine(
            R.drawable.ic_alert,
            tr(if (vm.sponsorFor(chain, s.kind, s.from.address) != null) R.string.send_usdt_fee_ok else R.string.send_no_fee_coin, chain.nativeSymbol),
            c.sub,
        )
        if (chain.id != TronAdapter.id) StatusLine(R.drawable.ic_alert, tr(R.string.send_evm_warn), c.sub, Modifier.padding(top = 6.dp))
        vm.sendError?.let { StatusLine(R.drawable.ic_alert, it, c.bad, Modifier.padding(top = 12.dp).testTag("send_error")) }
        vm.feeShort?.let { fs ->
            LinkText(tr(R.string.fee_explain_link), {
                vm.openFeeHelp(s.home, fs.chainId, fs.need, s.copy(prefillTo = to, prefillAmount = amount))
            }, Modifier.testTag("send_fee_help"))
        }
    }
    if (scanning) QrScanner(
        onCode = { raw ->
            scanning = false
            val net = PaymentQr.Network(chain.id, chain.network.chainId, evm = chain.id != TronAdapter.id, usdt = chain.network.usdtContract)
            when (val r = PaymentQr.route(raw, listOf(net)) { _, a -> chain.isValidAddress(a) }) {
                is PaymentQr.Result.Payment ->
                    if (r.choices.any { it.kind == s.kind }) { to = r.address; edited() } else scanError = R.string.scan_wrong_token
                PaymentQr.Result.WrongNetwork -> scanError = R.string.scan_wrong_chain
                PaymentQr.Result.WrongToken -> scanError = R.string.scan_wrong_token
                else -> scanError = R.string.scan_not_address
            }
        },
        onClose = { scanning = false },
        hintRes = R.string.scan_hint,
    )
    if (lookAlike) AlertDialog(
        onDismissRequest = { lookAlike = false },
        title = { Text(tr(R.string.lookalike_title), color = c.text, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(tr(R.string.lookalike_body), color = c.sub, fontSize = 14.sp, lineHeight = 21.sp)
                Text(tr(R.string.lookalike_known), Modifier.padding(top = 12.dp), color = c.sub, fontSize = 13.sp)
                Text(info?.lookAlikeOf.orEmpty(), color = c.text, fontSize = 14.sp, style = LtrText)
                Text(tr(R.string.lookalike_you_entered), Modifier.padding(top = 10.dp), color = c.sub, fontSize = 13.sp)
                Text(to, color = c.bad, fontSize = 14.sp, style = LtrText)
            }
        },
        confirmButton = {
            TextButton({ lookAlike = false; next(true) }, Modifier.testTag("lookalike_ack")) {
                Text(tr(R.string.lookalike_ack), color = c.bad, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton({ lookAlike = false }) { Text(tr(R.string.cancel), color = c.link) } },
        containerColor = c.bg,
    )
}
