/*
 * Draws the home screen. HomeShell picks one of three tab bodies from vm.homeTab and passes each
 * the same tab row for its bottom slot. The wallet tab shows the account header, a total card and
 * one line per asset and chain. The history tab loads records and filters them by chain. The Me
 * tab lists settings rows and opens its dialogs through one local key. All lasting state lives in
 * WalletViewModel, which these composables read and call; the only local state is remembered flags
 * for overlays and dialogs.
 */
package com.bratevan.wallet.ui

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.PriceCodec
import com.bratevan.wallet.chain.RecordStatus
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.ui.theme.ThemeMode
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.WalletKind
import java.text.DateFormat
import java.util.Date

/** Home: the wallet, history and me tabs of vm.homeTab, with the update dialog over all three. */
@Composable
fun HomeShell(vm: WalletViewModel, s: Screen.Home, auth: AuthGate) {
    // The tab row is handed over as a lambda so that each tab can place it in its own page's
    // bottom slot, and it reads vm.homeTab so the highlighted tab follows the selection.
    val tabs: @Composable ColumnScope.() -> Unit = { HomeTabs(vm) }
    // Index 0, and any value other than 1 or 2, shows the wallet tab; the indexes match the order
    // of the list in HomeTabs.
    when (vm.homeTab) {
        1 -> HistoryTab(vm, s, tabs)
        2 -> MeTab(vm, s, auth, tabs)
        else -> WalletTab(vm, s, tabs)
    }
    // It is composed after the tab in every branch, so it is drawn above whichever tab is showing.
    UpdateDialog(vm)
}

@Composable
private fun HomeTabs(vm: WalletViewModel) {
    val c = Tv.c
    Row(Modifier.fillMaxWidth()) {
        // A tab's position in this list is the index written to vm.homeTab, so reordering the list
        // changes which body HomeShell shows for each index.
        listOf(
            Triple("wallet", R.string.nav_wallet, R.drawable.ic_wallet),
            Triple("history", R.string.nav_history, R.drawable.ic_list),
            Triple("me", R.string.nav_me, R.drawable.ic_user),
        ).forEachIndexed { i, (tag, label, icon) ->
            val on = vm.homeTab == i
            // weight(1f) gives each tab an equal share of the width, and selectable with Role.Tab
            // both reports the selected state to accessibility and sets homeTab on a tap.
            Column(
                Modifier
                    .weight(1f)
                    .selectable(on, role = Role.Tab) { vm.homeTab = i }
                    .testTag("tab_$tag")
                    .padding(vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The icon has no content description because the label below already names the
                // tab; the selected tab's icon is tinted with the accent colour.
                Icon(painterResource(icon), null, Modifier.size(22.dp), tint = if (on) c.accent else c.sub)
                Text(tr(label), color = if (on) c.text else c.sub, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun WalletTab(vm: WalletViewModel, s: Screen.Home, tabs: @Composable ColumnScope.() -> Unit) {
    val c = Tv.c
    // These flags open the account sheet and the scanner overlay composed at the end of this
    // function, and each overlay's close callback clears its flag; both are lost when the tab is
    // left.
    var sheet by remember { mutableStateOf(false) }
    var scan by remember { mutableStateOf(false) }
    // Balances are polled only while this tab is on screen.
    DisposableEffect(vm) {
        // The flag is set when the tab enters composition, and onDispose clears it when the tab
        // leaves or vm changes, so every true is paired with a false.
        vm.setWalletVisible(true)
        onDispose { vm.setWalletVisible(false) }
    }
    // Pulling refreshes every address on this screen, and vm.pulling drives the refresh indicator.
    PullToRefreshBox(vm.pulling, { vm.pullRefresh(s.addresses) }, Modifier.fillMaxSize()) {
        TvPage(
            top = {
                Row(
                    Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The avatar, name and chevron form one clickable area that opens the same
                    // account sheet as the "view" link below.
                    Row(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .clickable { sheet = true }
                            .testTag("account_header")
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The seed is taken from all of s.addresses, and the account's own avatar
                        // choice is passed alongside it.
                        Avatar(avatarSeed(s.addresses), vm.current.avatar, 32.dp)
                        Spacer(Modifier.width(10.dp))
                        // weight with fill = false lets a long name shrink to leave room for the
                        // chevron and the buttons, without stretching a short one.
                        MiddleEllipsisText(vm.accountName(vm.current), Modifier.weight(1f, fill = false),
                            color = c.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Icon(painterResource(R.drawable.ic_chevron_down), null, Modifier.size(18.dp), tint = c.sub)
                    }
                    // This passes manual = true, whereas the pull gesture goes through
                    // pullRefresh.
                    IconButton({ vm.refreshBalances(s.addresses, manual = true) }, Modifier.size(44.dp).testTag("refresh")) {
                        Icon(painterResource(R.drawable.ic_refresh), tr(R.string.refresh), Modifier.size(22.dp), tint = c.text)
                    }
                    IconButton({ scan = true }, Modifier.size(44.dp).testTag("home_scan")) {
                        Icon(painterResource(R.drawable.ic_scan), tr(R.string.scan), Modifier.size(22.dp), tint = c.text)
                    }
                }
                UpdateBanner(vm)
            },
            bottom = tabs,
        ) {
            TotalCard(vm, s)
            // The found-accounts line appears only for a positive count, and its link opens the
            // same sheet as the header.
            if (vm.discoveredAccounts > 0) {
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    StatusLine(R.drawable.ic_check, tr(R.string.accounts_found, vm.discoveredAccounts), c.ok, Modifier.weight(1f))
                    LinkText(tr(R.string.accounts_found_view), { sheet = true })
                }
            }
            SectionLabel(tr(R.string.assets))
            // USDT on every chain first, then each chain's own coin.
            for (kind in TxKind.entries) for (a in s.addresses) AssetLine(vm, s, AssetRow(a, kind))
            Spacer(Modifier.height(16.dp))
        }
    }
    // The overlays are composed after the page so that they sit over it.
    if (sheet) AccountSheet(vm) { sheet = false }
    if (scan) HomeScan(vm, s) { scan = false }
}

@Composable
private fun TotalCard(vm: WalletViewModel, s: Screen.Home) {
    val c = Tv.c
    // A null total shows a dash below, and a total whose complete flag is false shows the partial
    // note.
    val total = vm.totalValue(s.addresses)
    // This is the newest atMillis among chains whose balance is Loaded; failed or loading chains
    // are ignored, and it is null when none has loaded. For example, chains loaded at 10:00 and
    // 10:05 give 10:05.
    val at = s.addresses.mapNotNull { (vm.balances[it.chain.id] as? BalanceState.Loaded)?.atMillis }.maxOrNull()
    Column(
        Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(16.dp)).background(c.card).padding(18.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tr(R.string.total_caption), Modifier.weight(1f), color = c.sub, fontSize = 14.sp)
            IconButton(vm::toggleHideBalance, Modifier.size(36.dp).testTag("hide_balance")) {
                Icon(
                    painterResource(if (vm.hideBalance) R.drawable.ic_eye_off else R.drawable.ic_eye),
                    tr(if (vm.hideBalance) R.string.show_balance else R.string.hide_balance),
                    Modifier.size(20.dp), tint = c.sub,
                )
            }
        }
        // Hiding takes priority over a missing total, so a hidden balance never shows even the
        // dash.
        Text(
            when {
                vm.hideBalance -> "••••••"
                total == null -> "—"
                else -> PriceCodec.formatUsdt(total.value) + " USDT"
            },
            Modifier.testTag("total_value"),
            color = c.text, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, style = LtrText,
        )
        // complete == false is false for a null total, so the note appears only when a total
        // exists but some chains are missing from it.
        if (total?.complete == false) Text(tr(R.string.total_partial), color = c.sub, fontSize = 12.sp)
        // The time is formatted in the device's short time style.
        val time = at?.let { DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it)) }
        // "Updating" replaces the timestamp while it is true; the !! is reached only when updating
        // is false, and the condition then guarantees that time is non-null.
        if (vm.updating || time != null) Text(
            if (vm.updating) tr(R.string.updating) else tr(R.string.total_updated_at, time!!),
            color = c.sub, fontSize = 12.sp,
        )
    }
}

/** One asset of one chain: balance, its USDT value for the native coin, send and receive. */
@Composable
private fun AssetLine(vm: WalletViewModel, s: Screen.Home, row: AssetRow) {
    val c = Tv.c
    // This flag picks which of the chain's two balances is read, which icon pair is drawn and
    // which subtitle is shown.
    val usdt = row.kind == TxKind.USDT
    // raw is null until the chain's balances have loaded, and the right column then shows a dash
    // on failure or a spinner otherwise.
    val raw = vm.loadedBalances(row.chain.id)?.let { if (usdt) it.usdt else it.native }
    Row(
        Modifier.fillMaxWidth().heightIn(min = 68.dp).testTag("asset_${row.tag}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A USDT row shows the token icon with the chain's icon as a badge, while a native-coin
        // row shows the chain's icon alone.
        TokenIcon(if (usdt) R.drawable.token_usdt else tokenIconFor(row.chain.id), if (usdt) tokenIconFor(row.chain.id) else null)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(row.symbol, color = c.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // For USDT the subtitle names the network and token standard; for the native coin it
            // names the network and labels the coin as the fee coin.
            Text(
                if (usdt) "${row.chain.network.label} · ${row.chain.tokenStandard}" else "${row.chain.network.label} · ${tr(R.string.asset_fee_coin)}",
                color = c.sub, fontSize = 12.sp,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            when {
                // formatCoin scales the raw integer by the row's decimals, and a hidden balance
                // shows four dots instead.
                raw != null -> Text(
                    if (vm.hideBalance) "••••" else PriceCodec.formatCoin(raw, row.decimals),
                    Modifier.testTag("balance_${row.tag}"),
                    color = c.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, style = LtrText,
                )
                // The failure dash is shown only when no loaded value exists, because the loaded
                // branch above is checked first.
                vm.balances[row.chain.id] is BalanceState.Failed -> Text("—", color = c.bad)
                else -> CircularProgressIndicator(Modifier.size(16.dp), color = c.accent, strokeWidth = 2.dp)
            }
            // A USDT estimate appears only for a visible native balance that has loaded; a null
            // from usdtValue leaves the line out.
            if (!usdt && raw != null && !vm.hideBalance) vm.usdtValue(row.chain, row.kind, raw)?.let {
                Text(tr(R.string.approx_usdt, PriceCodec.formatUsdt(it)), color = c.sub, fontSize = 12.sp)
            }
        }
        IconButton({ vm.openSend(s, row.addr, row.kind, "") }, Modifier.size(40.dp).testTag("send_${row.tag}")) {
            Icon(painterResource(R.drawable.ic_arrow_up), tr(R.string.send), Modifier.size(20.dp), tint = c.link)
        }
        // The address index comes from s.addresses, which is the same list the rows were built
        // from in WalletTab, so the address is always found.
        IconButton({ vm.openReceive(s, s.addresses.indexOf(row.addr)) }, Modifier.size(40.dp).testTag("receive_${row.tag}")) {
            Icon(painterResource(R.drawable.ic_arrow_down), tr(R.string.receive), Modifier.size(20.dp), tint = c.link)
        }
    }
}

@Composable
private fun HistoryTab(vm: WalletViewModel, s: Screen.Home, tabs: @Composable ColumnScope.() -> Unit) {
    val c = Tv.c
    // This is keyed on s, so history reloads when the home screen value changes but not on every
    // recomposition; the refresh button calls the same load.
    LaunchedEffect(s) { vm.loadAllHistory(s.addresses) }
    val chains = s.addresses.map { it.chain }
    val all = tr(R.string.filter_all)
    // "*" means all chains, and any other value keeps the chain with that id; shown filters both
    // the records and the chain notes at the bottom.
    val shown = chains.filter { vm.historyFilter == "*" || it.id == vm.historyFilter }
    TvPage(
        top = {
            TopBar(null, tr(R.string.history_title), actions = {
                IconButton({ vm.loadAllHistory(s.addresses) }, Modifier.testTag("history_refresh")) {
                    Icon(painterResource(R.drawable.ic_refresh), tr(R.string.refresh), Modifier.size(22.dp), tint = c.text)
                }
            })
        },
        bottom = tabs,
    ) {
        // The option keys are "*" followed by the chain ids. "*" is labelled with the all string
        // and each chain with its token standard; first() finds every id because the ids come from
        // the same chains list.
        Segmented(
            listOf("*") + chains.map { it.id }, vm.historyFilter,
            { id -> if (id == "*") all else chains.first { it.id == id }.tokenStandard },
            { vm.historyFilter = it }, tagPrefix = "filter_",
        )
        // Per-chain error lines are listed under one shared header line.
        if (vm.historyErrors.isNotEmpty()) StatusLine(
            R.drawable.ic_alert, (listOf(tr(R.string.err_history)) + vm.historyErrors).joinToString("\n"), c.bad, Modifier.padding(top = 8.dp),
        )
        // A null history counts as empty here, while the check below uses the null to tell "not
        // yet loaded" from "loaded with nothing".
        val rows = vm.history.orEmpty().filter { it.chain in shown }
        when {
            // Matching records are shown even while a reload is busy; the spinner appears only
            // when nothing matches and a load is running or none has finished yet, and the empty
            // text appears only otherwise.
            rows.isNotEmpty() -> rows.forEach { HistoryRow(vm, s, it) }
            vm.historyBusy || vm.history == null -> CircularProgressIndicator(
                Modifier.padding(24.dp).align(Alignment.CenterHorizontally), color = c.accent,
            )
            else -> Text(tr(R.string.history_empty), Modifier.padding(vertical = 24.dp).testTag("history_empty"), color = c.sub)
        }
        Spacer(Modifier.height(8.dp))
        // Only the notes of chains the current filter shows are listed.
        shown.mapNotNull { it.historyNote }.forEach { StatusLine(R.drawable.ic_alert, it, c.sub, Modifier.padding(bottom = 8.dp)) }
    }
}

@Composable
private fun HistoryRow(vm: WalletViewModel, s: Screen.Home, e: ChainRecord) {
    val c = Tv.c
    val r = e.record
    val usdt = r.kind == TxKind.USDT
    // A time of zero or less counts as unknown, and the separator is then dropped together with
    // the time.
    val time = if (r.timeMillis > 0L) " · " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(r.timeMillis)) else ""
    Row(
        Modifier.fillMaxWidth().heightIn(min = 64.dp).clickable { vm.openTransaction(s, e) }.testTag("history_${r.txid}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TokenIcon(if (usdt) R.drawable.token_usdt else tokenIconFor(e.chain.id), if (usdt) tokenIconFor(e.chain.id) else null, 36.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The asset is named "USDT" or the chain's native symbol, inside a received or sent
            // string.
            Text(tr(if (r.incoming) R.string.history_received else R.string.history_sent, if (usdt) "USDT" else e.chain.nativeSymbol),
                color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(tr(if (r.incoming) R.string.history_from else R.string.history_to, shortAddr(r.counterparty)) + time,
                color = c.sub, fontSize = 12.sp, maxLines = 1)
        }
        Column(horizontalAlignment = Alignment.End) {
            // Outgoing amounts take a typographic minus sign, and the decimals follow the asset,
            // so 1500000 with 6 decimals reads as 1.5.
            Text(
                (if (r.incoming) "+" else "−") + PriceCodec.formatCoin(r.amount, if (usdt) e.chain.usdtDecimals else e.chain.nativeDecimals),
                color = if (r.incoming) c.ok else c.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, style = LtrText,
            )
            // Successful records show no status, FAILED shows in the bad colour, and every other
            // status reads as pending.
            if (r.status != RecordStatus.SUCCESS) Text(
                tr(if (r.status == RecordStatus.FAILED) R.string.status_failed else R.string.status_pending),
                color = if (r.status == RecordStatus.FAILED) c.bad else c.warn, fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun MeTab(vm: WalletViewModel, s: Screen.Home, auth: AuthGate, tabs: @Composable ColumnScope.() -> Unit) {
    val c = Tv.c
    // The context is used for the biometric availability check, for opening nothing else, and for
    // recreating the activity after a language change.
    val ctx = LocalContext.current
    // Which dialog is open: "theme", "lang" or "wipe".
    var dialog by remember { mutableStateOf<String?>(null) }
    // English and Simplified Chinese are named in their own language.
    val langs = listOf("" to tr(R.string.lang_system), "en" to "English", "zh-CN" to "简体中文")
    // The lookup is by the current account's wallet id; a missing entry is not PRIVATE_KEY, so
    // that wallet gets the mnemonic label.
    val keyWallet = vm.walletKinds[vm.current.walletId] == WalletKind.PRIVATE_KEY
    // These titles are resolved during composition and captured by the click handlers below.
    val viewTitle = tr(R.string.me_view_mnemonic_auth)
    val bioTitle = tr(R.string.bio_enable_auth)
    TvPage(top = { TopBar(null, tr(R.string.nav_me)) }, bottom = tabs) {
        SectionLabel(tr(R.string.me_general))
        MeGroup {
            // The theme's label is a string resource, resolved here for the row's value.
            MeRow(tr(R.string.me_appearance), tr(vm.themeMode.label), "me_theme") { dialog = "theme" }
            // The value is looked up by language key, with "" for the system default; a key that
            // matches no entry leaves the row without a value.
            MeRow(tr(R.string.me_language), langs.firstOrNull { it.first == vm.language }?.second, "me_language") { dialog = "lang" }
        }
        SectionLabel(tr(R.string.me_security))
        MeGroup {
            // With a null onClick this row only displays the setting and shows no chevron.
            MeRow(tr(R.string.me_auto_lock), tr(R.string.me_auto_lock_value), "me_auto_lock", null)
            MeRow(tr(R.string.me_lock_now), null, "me_lock_now") { vm.lockNow() }
            // Opening this row first goes through the auth gate, and viewMnemonic receives the
            // credential it returns.
            MeRow(tr(if (keyWallet) R.string.me_view_private_key else R.string.me_view_mnemonic), tr(R.string.me_needs_auth), "me_view_mnemonic") {
                auth.request(viewTitle) { vm.viewMnemonic(s, it) }
            }
            // The biometric switch is shown only when the device reports biometrics as available.
            if (Biometric.available(ctx)) Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(tr(R.string.bio_title), color = c.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(tr(R.string.bio_hint), color = c.sub, fontSize = 12.sp)
                }
                // Turning the switch off disables biometrics directly with no auth. Turning it on
                // asks with the password reveal allowed, and only a Password credential starts
                // enrolment; any other credential does nothing.
                TvSwitch(vm.biometricEnabled, { on ->
                    // Turning it on needs the password, which the enrolment stores under the new key.
                    if (on) auth.request(bioTitle, allowReveal = true) { cred -> (cred as? Credential.Password)?.let { vm.startBioEnroll(it.value) } }
                    else vm.disableBiometric()
                }, Modifier.testTag("bio_switch"))
            }
        }
        // The last biometric message, if there is one, is shown in the bad colour under the
        // security group.
        vm.bioMessage?.let { StatusLine(R.drawable.ic_alert, it, c.bad, Modifier.padding(top = 8.dp)) }
        SectionLabel(tr(R.string.me_about))
        MeGroup {
            MeRow(tr(R.string.me_version, vm.versionName), tr(R.string.update_check), "me_update_check") {
                // The dialog reports the check as it runs.
                vm.updateDialog = true
                // manual = true marks this check as asked for by the user, unlike any checks made
                // without it.
                vm.checkUpdate(manual = true)
            }
            MeRow(tr(R.string.legal_terms), null, "me_terms") { vm.openLegal(LegalDoc.TERMS) }
            MeRow(tr(R.string.legal_privacy), null, "me_privacy") { vm.openLegal(LegalDoc.PRIVACY) }
        }
        Spacer(Modifier.height(16.dp))
        // The button only opens the confirmation; the wipe itself runs from the dialog's confirm
        // button.
        TvButton(tr(R.string.me_remove_wallet), { dialog = "wipe" }, Modifier.fillMaxWidth().testTag("me_remove_wallet"), kind = BtnKind.DANGER)
        Spacer(Modifier.height(16.dp))
    }
    // All three dialogs share this close, which clears the key and so removes the dialog.
    val close = { dialog = null }
    when (dialog) {
        "theme" -> ChoiceDialog(tr(R.string.me_appearance), ThemeMode.entries.map { it.name to tr(it.label) }, vm.themeMode.name, close) {
            // The option keys are enum names, so valueOf maps the picked key back to its
            // ThemeMode.
            vm.setTheme(ThemeMode.valueOf(it))
        }
        "lang" -> ChoiceDialog(tr(R.string.me_language), langs, vm.language, close) {
            // Picking the language already in use does nothing, which avoids a needless recreate.
            if (it != vm.language) {
                vm.chooseLanguage(it)
                // Composables read their strings from the activity's resources, so it is rebuilt.
                (ctx as? Activity)?.recreate()
            }
        }
        "wipe" -> AlertDialog(
            onDismissRequest = close,
            title = { Text(tr(R.string.wipe_title), color = c.text, fontWeight = FontWeight.Bold) },
            text = { Text(tr(R.string.wipe_body), color = c.sub, fontSize = 15.sp, lineHeight = 22.sp) },
            confirmButton = {
                TextButton({ close(); vm.wipe() }, Modifier.testTag("wipe_confirm")) {
                    // The wipe dialog closes itself before vm.wipe() runs.
                    Text(tr(R.string.wipe_confirm), color = c.bad, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(close) { Text(tr(R.string.cancel), color = c.sub) } },
            containerColor = c.bg,
        )
    }
}

/**
 * Groups rows on one rounded card; rows are stacked with no dividers.
 */
@Composable
private fun MeGroup(content: @Composable ColumnScope.() -> Unit) = Column(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Tv.c.card),
    content = content,
)

/** A row of a Me group; without [onClick] it only shows its value. */
@Composable
private fun MeRow(title: String, value: String?, tag: String, onClick: (() -> Unit)?) {
    val c = Tv.c
    // The row is clickable, with the Button role, only when onClick is given.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .let { if (onClick != null) it.clickable(role = Role.Button, onClick = onClick) else it }
            .testTag(tag)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, Modifier.weight(1f), color = c.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        value?.let { Text(it, color = c.sub, fontSize = 14.sp) }
        // The chevron marks the rows that can be tapped.
        if (onClick != null) Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.size(16.dp), tint = c.sub)
    }
}

/** Picks one of [options] (key to label); picking closes the dialog. */
@Composable
private fun ChoiceDialog(title: String, options: List<Pair<String, String>>, selected: String, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    val c = Tv.c
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = c.text, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                // The whole row is the tap target, so picking closes the dialog and then passes
                // the key to onPick.
                for ((key, label) in options) Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .selectable(key == selected, role = Role.RadioButton) { onDismiss(); onPick(key) }
                        .testTag("choice_$key"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The radio has no click handler of its own, so taps go to the selectable row,
                    // and it is checked only for the key equal to selected.
                    RadioButton(key == selected, null)
                    Text(label, color = c.text, fontSize = 15.sp)
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onDismiss) { Text(tr(R.string.cancel), color = c.sub) } },
        containerColor = c.bg,
    )
}
