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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv

@Composable
fun BackupScreen(vm: WalletViewModel, s: Screen.ShowMnemonic) {
    val c = Tv.c
    // Keyed on the screen state, so each new ShowMnemonic starts hidden. The footer button stays
    // disabled until the words have been revealed once.
    var shown by remember(s) { mutableStateOf(false) }
    // System back and the top bar both return to startCreate.
    BackHandler(onBack = vm::startCreate)
    TvPage(
        topBar = { TopBar(onBack = vm::startCreate, step = 1) },
        footer = {
            TvButton(tr(R.string.backup_done), onClick = { vm.proceedToVerify(s.words) }, modifier = Modifier.fillMaxWidth(), enabled = shown)
        },
    ) {
        H1(tr(R.string.backup_title))
        Lead(tr(R.string.backup_lead))
        Spacer(Modifier.height(20.dp))
        // Words in rows of three, hidden behind a cover until the user reveals them.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(c.card)
                .padding(14.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                s.words.chunked(3).forEachIndexed { row, rowWords ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        rowWords.forEachIndexed { col, w ->
                            val idx = row * 3 + col
                            // weight(1f) splits the row evenly. A short last row spreads its cells
                            // across the full width.
                            Row(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(44.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(c.bg)
                                    .padding(horizontal = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                // Fixed width keeps the words aligned whether the number has one
                                // digit or two.
                                Text("${idx + 1}", color = c.sub, fontSize = 13.sp,
                                    modifier = Modifier.width(18.dp))
                                Text(if (shown) w else "•••••", color = c.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                    softWrap = false, maxLines = 1,
                                    modifier = Modifier.testTag("word_$idx"))
                            }
                        }
                    }
                }
            }
            // The cover fills the card's bounds and takes the tap that sets shown. Nothing sets it
            // back to false while the same screen stays up.
            if (!shown) {
                // Cover over the words until revealed.
                Column(
                    Modifier
                        .matchParentSize()
                        .clip(RoundedCornerShape(16.dp))
                        .background(c.card.copy(alpha = 0.92f))
                        .clickable(role = Role.Button) { shown = true }
                        .testTag("reveal"),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    Icon(painterResource(R.drawable.ic_eye), null, Modifier.size(28.dp), tint = c.text)
                    Spacer(Modifier.height(10.dp))
                    Text(tr(R.string.backup_reveal), color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        tr(R.string.backup_reveal_hint), color = c.sub, fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        StatusLine(R.drawable.ic_alert, tr(R.string.backup_warn1), color = c.sub)
        Spacer(Modifier.height(8.dp))
        StatusLine(R.drawable.ic_alert, tr(R.string.backup_warn2), color = c.sub)
    }
}

@Composable
fun VerifyScreen(vm: WalletViewModel, s: Screen.Verify) {
    val c = Tv.c
    // The prompt shows i1 + 1, so i1 = 4 asks for word 5.
    val i1 = remember(s) { (0..11).random() }
    var i2 = remember(s) { (0..11).random() }
    // The two checked positions must differ. Both come from 0..11, so the phrase needs at least
    // twelve words or the lookup in tryConfirm throws.
    while (i2 == i1) i2 = (0..11).random()
    var p1 by remember(s) { mutableStateOf<String?>(null) }
    var p2 by remember(s) { mutableStateOf<String?>(null) }
    var error by remember(s) { mutableStateOf(false) }
    // Going back from verification returns to the backup screen with the same words.
    BackHandler(onBack = { vm.route = Route.Backup(s.words) })

    // Both picks must match exactly. A miss clears both picks, which disables the confirm button
    // again until two new chips are chosen.
    fun tryConfirm() {
        if (p1 == s.words[i1] && p2 == s.words[i2]) vm.confirmAndFinish(s.words, s.pin)
        else { error = true; p1 = null; p2 = null }
    }

    TvPage(
        topBar = { TopBar(onBack = { vm.route = Route.Backup(s.words) }) },
        footer = { TvButton(tr(R.string.verify_confirm), onClick = { tryConfirm() }, enabled = p1 != null && p2 != null, modifier = Modifier.fillMaxWidth()) },
    ) {
        H1(tr(R.string.verify_title))
        Lead(tr(R.string.verify_lead))
        Spacer(Modifier.height(20.dp))
        Text(tr(R.string.verify_select, i1 + 1),
            Modifier.testTag("verify_prompt_1"))
        Spacer(Modifier.height(12.dp))
        // Kept per Verify screen by remember(s) so the chips don't reshuffle on every
        // recomposition. Only the first three entries of the shuffled list are offered.
        val shuffled = remember(s) { (s.words + listOf("abandon", "ability", "absent", "absorb", "abstract", "absurd")).shuffled() }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            shuffled.take(3).forEach { w ->
                Chip(label = w, selected = p1 == w, onClick = { p1 = w }, modifier = Modifier.fillMaxWidth())
            }
        }
        Spacer(Modifier.height(20.dp))
        Text(tr(R.string.verify_select, i2 + 1),
            Modifier.testTag("verify_prompt_2"))
        Spacer(Modifier.height(12.dp))
        val shuffled2 = remember(s) { (s.words + listOf("acid", "acoustic", "acquire", "across", "action", "actor")).shuffled() }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            shuffled2.take(3).forEach { w ->
                Chip(label = w, selected = p2 == w, onClick = { p2 = w }, modifier = Modifier.fillMaxWidth())
            }
        }
        Spacer(Modifier.height(16.dp))
        if (error) StatusLine(R.drawable.ic_alert, tr(R.string.verify_error), color = c.err)
    }
}

@Composable
fun UnlockScreen(vm: WalletViewModel) {
    val c = Tv.c
    var pin by remember { mutableStateOf("") }
    val error = vm.error
    // Bio is opt-in: only ask for a scan if the user enabled it on Success. The
    // PIN path is the reliable fallback, so a missing/failed scan -> type PIN.
    val bioAvailable = vm.config.bioEnabled && BiometricGate.available(vm.getApplication())
    // Guards the automatic prompt so it fires at most once while this screen stays in composition.
    val bioPrompted = remember { mutableStateOf(false) }
    // Resolved during composition, so the effect and the button callback reuse the same text.
    val authTitle = tr(R.string.auth_title)
    val authSubtitle = tr(R.string.auth_subtitle)
    val authConfirm = tr(R.string.auth_confirm)
    LaunchedEffect(Unit) {
        if (bioAvailable && !bioPrompted.value) {
            bioPrompted.value = true
            BiometricGate.prompt(
                activity = ActivityProvider.current,
                title = authTitle,
                subtitle = authSubtitle,
                confirm = authConfirm,
                onSuccess = { vm.unlockWithBiometric() },
                onFallback = { },
            )
        }
    }
    TvPage {
        androidx.compose.foundation.layout.Box(Modifier.fillMaxWidth().padding(top = 12.dp)) {
            Mark(modifier = Modifier.align(Alignment.CenterStart))
        }
        Spacer(Modifier.height(28.dp))
        H1(tr(R.string.unlock_title))
        Lead(tr(R.string.unlock_lead))
        Spacer(Modifier.height(24.dp))
        PinPad(
            value = pin,
            onChange = { pin = it; if (error != null) vm.error = null },
            error = error,
            hint = if (error != null) tr(R.string.unlock_bad) else null,
            onUnlock = { vm.unlockWithPin(pin) },
        )
        // Lets the user ask for the scan again after the automatic prompt was dismissed.
        if (bioAvailable) {
            Spacer(Modifier.height(20.dp))
            TvButton(
                text = tr(R.string.unlock_bio),
                onClick = {
                    BiometricGate.prompt(
                        activity = ActivityProvider.current,
                        title = authTitle,
                        subtitle = authSubtitle,
                        confirm = authConfirm,
                        onSuccess = { vm.unlockWithBiometric() },
                        onFallback = { },
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                variant = BtnVariant.Ghost,
            )
        }
        Spacer(Modifier.height(24.dp))
        Text(
            tr(R.string.unlock_forgot),
            color = c.sub,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { vm.forgotPin() }
                .padding(horizontal = 40.dp, vertical = 8.dp)
                .testTag("forgot"),
        )
        Spacer(Modifier.height(4.dp))
        Text(
            tr(R.string.unlock_wipe),
            color = c.err,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { vm.wipe() }
                .padding(horizontal = 40.dp, vertical = 8.dp),
        )
    }
}

/**
 * Lowercases, keeps only letters a–z and whitespace (including tabs and newlines), then trims the
 * ends. Inner runs of spaces stay. Example: "  Abandon, Ability 2 " becomes "abandon ability".
 */
private fun ImportScreen_onSeedChange(value: String): String {
    var v = value.lowercase()
    return v.filter { it in ('a'..'z') || it in ('A'..'Z') || (it.isWhitespace()) }.trim()
}
