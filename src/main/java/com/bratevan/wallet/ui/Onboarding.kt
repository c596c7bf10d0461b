/*
 * Builds the onboarding, import, unlock and recovery-phrase screens as Compose functions that read
 * from a WalletViewModel and hand every navigation or wallet action back to it. The create flow
 * runs through screens marked as steps 1 to 3 in their top bars. The intro gates a button that
 * calls vm.showNewMnemonic, the backup screen passes its words to vm.proceedToVerify, and the
 * verify screen submits picked words to vm.submitVerification. The password screen then calls
 * vm.submitPassword, and the created screen calls vm.enterWallet. Input text, reveal flags, picks
 * and errors live in remembered Compose state local to each screen, and several are keyed on the
 * screen object so a new one starts clean. Import adds a QR path whose result handler writes into
 * the same state holders the screen reads.
 */
package com.bratevan.wallet.ui

import android.content.res.Resources
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.USE_TESTNET
import com.bratevan.wallet.i18n.Lang
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.ui.theme.BratevanColors
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.ChineseMnemonic
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.DerivationSelfCheck
import com.bratevan.wallet.wallet.MnemonicQrInput
import com.bratevan.wallet.wallet.PasswordRules
import com.bratevan.wallet.wallet.PrivateKeyInput
import com.bratevan.wallet.wallet.WalletService
import kotlin.text.take
import kotlin.text.takeLast

// Per-chain token icon: tron→TRX, ethereum→ETH, anything else→BNB.
fun tokenIconFor(chainId: String) = when (chainId) {
    "tron" -> R.drawable.token_trx
    "ethereum" -> R.drawable.token_eth
    else -> R.drawable.token_bnb
}

/**
 * Shows the landing page with create and import buttons and a legal line; the derivation
 * self-check is computed on every build but only reaches the screen as a banner when USE_TESTNET
 * is true.
 */
@Composable
fun WelcomeScreen(vm: WalletViewModel) {
    val c = Tv.c
    // Derivation self-check, run once and remembered for this composition.
    val selfCheck = remember { DerivationSelfCheck.run() }
    TvPage(
        content = {
            Spacer(Modifier.height(140.dp))
            Image(painterResource(R.drawable.logo_wordmark), "Northwind", Modifier.width(172.dp).height(46.dp), colorFilter = ColorFilter.tint(c.text))
            Spacer(Modifier.height(18.dp))
            Text(tr(R.string.welcome_tagline), color = c.sub, fontSize = 17.sp, lineHeight = 27.sp)
        },
        bottom = {
            TvButton(tr(R.string.welcome_create), { vm.startCreate() }, Modifier.fillMaxWidth())
            TvButton(tr(R.string.welcome_import), { vm.startImport() }, Modifier.fillMaxWidth(), kind = BtnKind.SECONDARY)
            // The sentence is formatted with two marker characters; it is split on them and
            // the terms / privacy labels are inserted after the first two segments as links.
            val term = tr(R.string.legal_terms); val priv = tr(R.string.legal_privacy)
            val p = tr(R.string.welcome_terms, "\u0001", "\u0002")
            Text(
                buildAnnotatedString {
                    // One link style shared by both links: bold, in the theme's link colour.
                    val link = TextLinkStyles(SpanStyle(color = c.link, fontWeight = FontWeight.Bold))
                    p.split('\u0001', '\u0002').forEachIndexed { i, seg ->
                        append(seg)
                        // Segments from index 2 onward get no link, so anything after the second
                        // marker is plain text.
                        when (i) {
                            // Each link calls vm.openLegal with its own document, and the distinct
                            // tags keep the two annotations apart.
                            0 -> withLink(LinkAnnotation.Clickable("terms", link) { vm.openLegal(LegalDoc.TERMS) }) { append(term) }
                            1 -> withLink(LinkAnnotation.Clickable("privacy", link) { vm.openLegal(LegalDoc.PRIVACY) }) { append(priv) }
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

// Intro screen with mnemonic-language selector for Chinese-locale users.
@Composable
fun CreateIntroScreen(vm: WalletViewModel) {
    val c: BratevanColors = Tv.c
    // The three acknowledgement texts; their positions must line up with the three flags in on,
    // which are read and written by the same index.
    val items = listOf(tr(R.string.intro_item1), tr(R.string.intro_item2), tr(R.string.intro_item3))
    // One flag per item, all unchecked at first; a snapshot list, so toggling one entry recomposes
    // the hint and the button state; remembered without a key, so the ticks survive recomposition
    // but not leaving the screen.
    val on = remember { mutableStateListOf(false, false, false) }
    // Read so the screen follows configuration changes.
    LocalConfiguration.current
    // The mnemonic language choice is only offered to users whose system locale is
    // Simplified Chinese; everyone else never sees this branch and gets English.
    val zhLocale = Lang.isSimplifiedChinese(Resources.getSystem().configuration.locales[0])
    // Both conditions are needed: the locale comes from Resources.getSystem, which is the device
    // locale rather than an app-level override, and ChineseMnemonic.available must also be true.
    val offerZhMnemonic = zhLocale && ChineseMnemonic.available
    // Pushes the default into the view model on first composition and whenever the offer flag
    // changes: Chinese when offered, English otherwise; a later tap on the selector is not undone,
    // because the effect only restarts when its key changes.
    LaunchedEffect(offerZhMnemonic) { vm.chooseMnemonicLanguage(offerZhMnemonic) }
    // System back and the top bar's back both call vm.backToWelcome.
    BackHandler(onBack = vm::backToWelcome)
    // The continue button stays disabled, and the check-all hint stays visible, until every flag
    // in on is true.
    TvPage(
        top = { TopBar(onBack = vm::backToWelcome, step = 1) },
        bottom = {
            if (!on.all { it }) Text(tr(R.string.intro_check_all), color = c.sub, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            TvButton(tr(R.string.intro_show), onClick = vm::showNewMnemonic, Modifier.fillMaxWidth(), enabled = on.all { it })
        }
    ) {
        Box(Modifier.padding(top = 12.dp).size(56.dp).clip(RoundedCornerShape(16.dp)).background(c.card), Alignment.Center) { Icon(painterResource(R.drawable.ic_shield), null, Modifier.size(28.dp), tint = c.text) }
        H1(tr(R.string.intro_title))
        Lead(tr(R.string.intro_lead))
        // The selector and the note appear only when the offer flag is true; vm.zhMnemonic drives
        // both the selected segment and whether the note shows.
        if (offerZhMnemonic) {
            Spacer(Modifier.height(16.dp))
            Text(tr(R.string.mnemonic_lang), color = c.sub, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 8.dp))
            val zhLabel = tr(R.string.mnemonic_lang_zh)
            val enLabel = tr(R.string.mnemonic_lang_en)
            // The options are booleans: true is labelled Chinese and false English, and a
            // selection is passed straight to vm.chooseMnemonicLanguage.
            Segmented(listOf(true, false), selected = vm.zhMnemonic, label = { if (it) zhLabel else enLabel }, onSelect = { vm.chooseMnemonicLanguage(it) }, tagPrefix = "mn_lang_")
            if (vm.zhMnemonic) {
                Spacer(Modifier.height(8.dp))
                Text(tr(R.string.mnemonic_zh_note), color = c.sub, fontSize = 12.sp, lineHeight = 18.sp, modifier = Modifier.testTag("mn_zh_note"))
            }
        }
        Spacer(Modifier.height(20.dp))
        // Each row flips its own flag by index; Role.Checkbox together with toggleable exposes the
        // row to accessibility services as a checkbox with its on or off state.
        items.forEachIndexed { i, t ->
            val checked = on[i]
            Row(
                Modifier.fillMaxWidth().padding(bottom = 10.dp).clip(RoundedCornerShape(14.dp)).background(c.card)
                    .toggleable(value = checked, role = Role.Checkbox, onValueChange = { on[i] = it })
                    .testTag("intro_$i").padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top
            ) {
                // Hand-drawn checkbox: accent fill and border when checked, background fill with a
                // sub-coloured border otherwise; the white check icon is composed only when
                // checked.
                Box(Modifier.padding(top = 1.dp).size(22.dp).clip(RoundedCornerShape(7.dp)).background(if (checked) c.accent else c.bg).border(1.5.dp, if (checked) c.accent else c.sub, RoundedCornerShape(7.dp)), Alignment.Center) {
                    if (checked) Icon(painterResource(R.drawable.ic_check), null, Modifier.size(14.dp), tint = Color.White)
                }
                // weight(1f) gives the text the width left over after the fixed 22dp box, so long
                // items wrap beside it.
                Text(t, color = c.text, fontSize = 15.sp, lineHeight = 23.sp, modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Shows the new recovery words behind a cover; continue stays disabled until the cover has been
 * tapped, then passes the same s.words to vm.proceedToVerify.
 */
@Composable
fun BackupScreen(vm: WalletViewModel, s: Screen.ShowMnemonic) {
    val c = Tv.c
    // Keyed on the screen object, so a different ShowMnemonic starts covered again even if this
    // composable stays in place.
    var shown by remember(s) { mutableStateOf(false) }
    // Back calls vm.startCreate, the same call the welcome screen's create button makes.
    BackHandler(onBack = vm::startCreate)
    TvPage(
        top = { TopBar(onBack = vm::startCreate, step = 1) },
        bottom = {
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
                // Example: 12 words give four rows; the word at row 2, column 1 has idx 7 and is
                // labelled 8; a short final chunk gives a row with fewer, wider cells, since each
                // cell takes weight(1f).
                s.words.chunked(3).forEachIndexed { row, rowWords ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        rowWords.forEachIndexed { col, w ->
                            val idx = row * 3 + col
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
                                Text("${idx + 1}", color = c.sub, fontSize = 13.sp,
                                    modifier = Modifier.width(18.dp))
                                // While hidden, each word is replaced by dots, so the real words
                                // are not composed under the cover at all; single-line,
                                // non-wrapping text keeps each cell at its fixed 44dp height.
                                Text(if (shown) w else "•••••", color = c.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                    softWrap = false, maxLines = 1,
                                    modifier = Modifier.testTag("word_$idx"))
                            }
                        }
                    }
                }
            }
            // matchParentSize sizes the cover to the word-grid box without affecting that box's
            // measurement; tapping it sets shown, which both removes the cover and enables
            // continue.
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

/**
 * Lowercases the input, keeps only ASCII letters and whitespace, then trims the ends; for example
 * " Abc1 dé " becomes "abc d", and runs of inner whitespace are kept as they are.
 */
private fun normalizeSeedLetters(value: String): String {
    return value.lowercase().filter { it in ('a'..'z') || it in ('A'..'Z') || (it.isWhitespace()) }.trim()
}

/**
 * Asks the user to fill the positions in s.positions, in that order, by tapping shuffled word
 * buttons; the picks go to vm.submitVerification, and a false result marks every asked slot red
 * and disables confirm until the picks change.
 */
@Composable
fun VerifyScreen(
    vm: WalletViewModel,
    s: Screen.VerifyMnemonic,
) {
    val c = Tv.c
    // Picks in order: picked[k] is the answer for s.positions[k]; keyed on s, so a new challenge
    // starts empty.
    val picked = remember(s) { mutableStateListOf<String>() }
    // Set from the verification result; any new pick or any clearing tap resets it, so confirm can
    // be pressed again.
    var wrong by remember(s) { mutableStateOf(false) }
    // The words to pick from, shuffled once per screen.
    val options = remember(s) { s.positions.map { s.words[it] }.shuffled() }
    // Back and the regenerate button both call vm.showNewMnemonic.
    val back: () -> Unit = { vm.showNewMnemonic() }
    BackHandler(onBack = back)

    // Confirm is enabled only when every asked position has a pick and the last attempt is not
    // marked wrong.
    TvPage(
        top = { TopBar(back, step = 2) },
        bottom = {
            TvButton(
                tr(R.string.confirm),
                { wrong = !vm.submitVerification(s, picked.toList()) },
                Modifier.fillMaxWidth().testTag("verify_submit"),
                picked.size == s.positions.size && !wrong,
            )
            TvButton(
                tr(R.string.verify_regenerate),
                { vm.showNewMnemonic() },
                Modifier.fillMaxWidth(),
                kind = BtnKind.TEXT,
            )
        },
    ) {
        H1(tr(R.string.verify_title))
        Lead(tr(R.string.verify_lead))
        Spacer(Modifier.height(20.dp))

        // Rows of three. Positions not asked show only their number; the
        // picked words fill the asked slots in order.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Indices are grouped in threes so the numbering matches the backup grid.
            for (rowIdx in s.words.indices.chunked(3)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (i in rowIdx) {
                        // -1 means the position is not asked; otherwise it is this slot's index
                        // into picked.
                        val blank = s.positions.indexOf(i)
                        val shape = RoundedCornerShape(10.dp)
                        if (blank < 0) {
                            // Position not asked: the word stays hidden.
                            Row(
                                Modifier
                                    .weight(1f).height(44.dp)
                                    .clip(shape).background(c.card).padding(horizontal = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text("${i + 1}", Modifier.width(20.dp), color = c.sub, fontSize = 12.sp)
                                Text("•••••", color = c.sub, fontSize = 15.sp)
                            }
                        } else {
                            // Example with positions [2, 7, 10] and one pick: position 2 shows
                            // that pick, position 7 has blank 1, equal to picked.size, so it is
                            // the current slot, and position 10 is a later empty slot.
                            val word = picked.getOrNull(blank)
                            val current = blank == picked.size
                            // Priority order: wrong overrides everything, then filled, then
                            // current, then waiting; filled slots get a transparent ring.
                            val (bg, fg, ring) = when {
                                wrong -> Triple(c.badSoft, c.bad, c.bad)
                                word != null -> Triple(c.accentSoft, c.accentText, Color.Transparent)
                                current -> Triple(c.bg, c.text, c.accent)
                                else -> Triple(c.bg, c.sub, c.weak)
                            }
                            // The accessibility description gives the 1-based position and either
                            // the picked word or the empty wording.
                            val desc = if (word != null) tr(R.string.verify_slot_filled, i + 1, word)
                            else tr(R.string.verify_slot_empty, i + 1)
                            Row(
                                Modifier
                                    .weight(1f).height(44.dp)
                                    .clip(shape).background(bg)
                                    .border(if (current || wrong) 2.dp else 1.5.dp, ring, shape)
                                    .clickable(role = Role.Button) {
                                        // Tapping a filled slot clears it and every slot after it.
                                        if (word != null) {
                                            // Truncates instead of removing one entry, because
                                            // picks are matched to slots by order; tapping the
                                            // slot with blank 0 empties picked entirely.
                                            while (picked.size > blank) picked.removeAt(picked.size - 1)
                                            wrong = false
                                        }
                                    }
                                    .semantics { contentDescription = desc }
                                    .testTag("slot_$i")
                                    .padding(horizontal = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text("${i + 1}", Modifier.width(20.dp), color = fg, fontSize = 12.sp)
                                Text(word ?: "", color = fg, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(24.dp))
        Text(tr(R.string.verify_pick), color = c.sub, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (w in options) {
                // A word counts as used once it is anywhere in picked; used words are greyed and
                // take no taps.
                val used = w in picked
                // Options also stop taking taps once every asked slot has a pick.
                Box(
                    Modifier
                        .weight(1f).height(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (used) c.card else c.weak)
                        .clickable(
                            enabled = !used && picked.size < s.positions.size,
                            role = Role.Button,
                        ) {
                            // Appending fills the current slot, because that slot's blank index
                            // equals picked.size before the add.
                            picked.add(w)
                            wrong = false
                        }
                        .testTag("opt_$w"),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(w, color = if (used) c.disText else c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        if (wrong) {
            Spacer(Modifier.height(16.dp))
            StatusLine(R.drawable.ic_alert, tr(R.string.verify_wrong), c.bad,
                modifier = Modifier.testTag("verify_error"))
        }
    }
}

/**
 * Collects a new password twice, shows a four-segment strength meter and an optional biometric
 * switch, then submits everything through vm.submitPassword and shows any error string it returns.
 */
@Composable
fun PasswordScreen(vm: WalletViewModel, s: Screen.SetPassword) {
    val c = Tv.c
    val ctx = LocalContext.current
    // Checked once when the screen enters composition; without biometric hardware the switch is
    // hidden and false is always passed for biometric use.
    val bio = remember { Biometric.available(ctx) }
    var pw by remember { mutableStateOf("") }
    var pw2 by remember { mutableStateOf("") }
    var show by remember { mutableStateOf(false) }
    // The switch starts on whenever biometrics are available.
    var useBio by remember { mutableStateOf(bio) }
    var err by remember { mutableStateOf<String?>(null) }
    // Recomputed from the current text on every recomposition; the meter fills segments 1 to 4 up
    // to this value, and the label below switches at 2 and 3.
    val strength = PasswordRules.strength(pw)

    // Back returns to the mnemonic flow that led here; there is none when upgrading.
    val back: (() -> Unit)? = when {
        // No mnemonic selects the upgrade case: back is null, so no back handler is installed;
        // otherwise a created wallet returns to vm.startCreate and any other to vm.startImport.
        s.mnemonic == null -> null
        s.next == AfterPassword.CREATED -> vm::startCreate
        else -> vm::startImport
    }
    if (back != null) {
        BackHandler(onBack = back)
    }

    // The created flow passes a null title and step 3 to the top bar; every other flow passes an
    // empty title and step 0.
    TvPage(top = {
        TopBar(back, if (s.next == AfterPassword.CREATED) null else "", if (s.next == AfterPassword.CREATED) 3 else 0)
    }, bottom = {
        Text(tr(R.string.pw_forget_note), color = c.sub, fontSize = 13.sp, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth())
        TvButton(tr(R.string.done), {
            // A null result clears the error line, and a string is shown under the second field;
            // biometric use is requested only if the switch is on and the hardware is available.
            err = vm.submitPassword(s, pw, pw2, useBio && bio)
        }, modifier = Modifier.fillMaxWidth().testTag("pw_done"))
    }) {
        // A null s.mnemonic selects the upgrade title and lead texts.
        H1(tr(if (s.mnemonic == null) R.string.pw_title_upgrade else R.string.pw_title))
        Lead(tr(if (s.mnemonic == null) R.string.pw_lead_upgrade else R.string.pw_lead))
        Spacer(Modifier.height(24.dp))
        FieldLabel(tr(R.string.pw_label))
        // Editing either field clears the error, so a stale message does not stay on screen.
        TvField(pw, { pw = it; err = null }, Modifier.testTag("pw1"), tr(R.string.pw_rule),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = if (show) VisualTransformation.None else PasswordVisualTransformation(),
            trailing = {
                Text(
                    if (show) tr(R.string.pw_hide) else tr(R.string.pw_show),
                    color = c.link, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { show = !show }.testTag("pw_show"),
                )
            })
        Spacer(Modifier.height(10.dp))
        // Strength meter: four segments, filled up to the current strength.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Example: strength 2 fills segments 1 and 2 in the warning colour and leaves 3 and 4
            // weak; at 3 or more, the filled segments switch to the ok colour.
            for (i in 1..4) {
                Box(
                    Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp))
                        .background(if (i <= strength) (if (strength >= 3) c.ok else c.warn) else c.weak)
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Empty input shows the rule text instead of a grade, even though strength is still
        // computed.
        Text(
            when {
                pw.isEmpty() -> tr(R.string.pw_rule)
                strength >= 3 -> tr(R.string.pw_strong)
                strength == 2 -> tr(R.string.pw_medium)
                else -> tr(R.string.pw_weak)
            },
            color = if (strength >= 3) c.ok else c.sub, fontSize = 13.sp,
        )
        Spacer(Modifier.height(18.dp))
        FieldLabel(tr(R.string.pw_again))
        // Marked as an error only while an error is set and the two entries differ; this field is
        // always masked, whatever the show toggle says.
        TvField(pw2, { pw2 = it; err = null }, Modifier.testTag("pw2"),
            isError = err != null && pw != pw2,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = PasswordVisualTransformation())
        err?.let {
            Spacer(Modifier.height(10.dp))
            StatusLine(R.drawable.ic_alert, it, c.bad, Modifier.testTag("pw_error"))
        }
        if (bio) {
            Spacer(Modifier.height(24.dp))
            Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
            Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(tr(R.string.bio_title), color = c.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(tr(R.string.bio_hint), color = c.sub, fontSize = 13.sp)
                }
                TvSwitch(useBio, { useBio = it }, Modifier.testTag("bio_switch"))
            }
        }
    }
}

/**
 * Confirms the wallet was created and lists each address in s.addresses by chain; the button
 * passes that same list to vm.enterWallet.
 */
@Composable
fun CreatedScreen(vm: WalletViewModel, s: Screen.Created) {
    val c = Tv.c
    TvPage(
        bottom = { TvButton(tr(R.string.created_enter), { vm.enterWallet(s.addresses) }, Modifier.fillMaxWidth()) },
    ) {
        Spacer(Modifier.height(120.dp))
        Box(
            Modifier.size(64.dp).clip(CircleShape).background(c.okSoft),
            contentAlignment = Alignment.Center,
        ) {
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
                // The icon follows the chain id: tron and ethereum have their own icons, and any
                // other id falls back to the token_bnb icon.
                Image(
                    painterResource(tokenIconFor(a.chain.id)), null,
                    modifier = Modifier.size(28.dp).clip(CircleShape),
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    a.chain.tokenStandard, color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.width(64.dp),
                )
                // Addresses longer than 14 characters show their first 6 and last 4 characters
                // around an ellipsis; shorter ones are shown whole.
                Text(shortAddr(a.address), color = c.sub, fontSize = 14.sp, style = LtrText)
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        }
    }
}

// ── Helpers ─────────────────────────────────────────────────────────────────

fun shortAddr(a: String): String =
    if (a.length > 14) "${a.take(6)}…${a.takeLast(4)}" else a

// Wallet import screen: mnemonic or private-key entry, the authorisation step and the QR scan flow.
@Composable
fun ImportScreen(vm: WalletViewModel, home: Screen.Home? = null, auth: AuthGate? = null) {
    // Held as MutableState objects too, so the scan handler and the scan button can set them.
    val textState = remember { mutableStateOf("") }
    // Each var delegates to the state object just above it, so writes through either name change
    // the same value.
    var text by textState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val scanningState = remember { mutableStateOf(false) }
    var scanning by scanningState
    val keyModeState = remember { mutableStateOf(false) }
    var keyMode by keyModeState
    // Resolved during composition and passed on as plain strings to the scan handler and the auth
    // request.
    val invalid = tr(R.string.import_scan_invalid)
    val authTitle = tr(R.string.wallet_import_auth)
    val mnemonicLabel = tr(R.string.import_kind_mnemonic)
    val keyLabel = tr(R.string.import_kind_private_key)
    // Chinese text is normalised and split on single spaces; other text is trimmed and split on
    // whitespace runs; empty pieces are not counted, so "  a  b " counts 2 and empty input counts
    // 0.
    val words = (if (ChineseMnemonic.looksChinese(text)) ChineseMnemonic.normalize(text).split(" ") else text.trim().split(Regex("\\s+"))).count { it.isNotEmpty() }

    // With no home, close calls vm.backToWelcome; with one, it passes that home to
    // vm.cancelImportWallet.
    fun close() { if (home == null) vm.backToWelcome() else vm.cancelImportWallet(home) }

    // Three paths: without home the view model validates; with home, invalid input is rejected
    // locally; valid input goes through the auth prompt.
    fun submit() {
        val valid = if (keyMode) WalletService.isValidPrivateKey(text) else WalletService.isValidMnemonic(text)
        // Without home, vm.submitImport returns the error or null; the local valid flag plays no
        // part in this branch.
        if (home == null) {
            error = vm.submitImport(text)
        } else if (!valid) {
            // The message matches the current mode: key or phrase.
            error = Txt.t(if (keyMode) R.string.err_private_key_invalid else R.string.err_import_invalid)
        } else {
            // Text and mode are copied before the prompt, so the callback imports what was checked
            // even if the field or toggle changes meanwhile; if auth is null, nothing happens.
            val candidate = text
            val asKey = keyMode
            auth?.request(authTitle, allowReveal = true) { cred ->
                val pwd = (cred as? Credential.Password)?.value ?: return@request
                // The field is cleared before vm.importWallet runs.
                text = ""
                vm.importWallet(candidate, pwd, asKey)
            }
        }
    }

    BackHandler(onBack = { close() })
    val c = Tv.c
    // The hint to switch to key mode shows only with a home, outside key mode, and when
    // PrivateKeyInput.looksLike accepts the text.
    val looksLikeKey = home != null && !keyMode && PrivateKeyInput.looksLike(text)
    TvPage(
        top = {
            TopBar(onBack = { close() }, actions = { ImportScanAction(scanningState, c)() })
        },
        bottom = {
            TvButton(
                text = tr(R.string.import_btn),
                onClick = { submit() }, modifier = Modifier.fillMaxWidth().testTag("import_btn"),
                enabled = text.isNotBlank() && !vm.importWalletBusy
            )
        }
    ) {
        H1(tr(if (home == null) R.string.welcome_import else R.string.wallet_import_title))
        Lead(tr(
            if (home == null) R.string.import_lead
            else if (keyMode) R.string.wallet_import_key_lead
            else R.string.wallet_import_lead
        ))
        // Warns that this import would replace the wallet, when the view model reports one that
        // can be replaced.
        if (home == null && vm.canReplaceWallet) {
            StatusLine(icon = R.drawable.ic_alert, text = tr(R.string.wallet_replace_warning), color = c.warn)
        }
        if (home != null) {
            Spacer(Modifier.height(16.dp))
            // Changing mode clears the text and error, so phrase input is never carried into key
            // mode or the reverse; picking the current mode changes nothing.
            Segmented(
                options = listOf(false, true), selected = keyMode,
                label = { if (it) keyLabel else mnemonicLabel },
                onSelect = {
                    if (it != keyMode) { keyMode = it; text = ""; error = null }
                },
                tagPrefix = "import_kind_"
            )
        }
        Spacer(Modifier.height(20.dp))
        // Capitalisation and autocorrect are off so the words stay exactly as typed; a key needs
        // fewer visible lines than a phrase.
        TvField(
            value = text,
            onValueChange = { v ->
                text = v
                error = null
            },
            singleLine = false,
            minLines = if (keyMode) 3 else 5,
            isError = error != null, modifier = Modifier.testTag("import_field"),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Password
            )
        )
        Spacer(Modifier.height(8.dp))
        // The word count shows only in phrase mode.
        if (!keyMode) {
            Text(tr(R.string.import_count, words), fontSize = 13.sp, color = c.sub)
        }
        if (looksLikeKey) {
            Spacer(Modifier.height(8.dp))
            // Unlike the segmented switch, this link keeps the current text so it can be submitted
            // as a key.
            Text(text = tr(R.string.import_looks_like_key), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = c.link,
                modifier = Modifier.clickable { keyMode = true; error = null }.testTag("import_switch_key"))
        }
        (error ?: (if (home != null) vm.importWalletError else null))?.let {
            // The local error takes precedence; the view model's import error shows only when a
            // home is present.
            Spacer(Modifier.height(8.dp))
            StatusLine(icon = R.drawable.ic_alert, text = it, color = c.bad)
        }
        Spacer(Modifier.height(16.dp))
        if (keyMode) {
            StatusLine(icon = R.drawable.ic_alert, text = tr(R.string.wallet_import_key_note), color = c.sub)
            Spacer(Modifier.height(10.dp))
        }
        StatusLine(icon = R.drawable.ic_lock, text = tr(R.string.import_local_note), color = c.sub)
    }
    // A scan result and a close both set scanning to false, which removes the scanner.
    if (scanning) {
        QrScanner(
            onCode = { scanned ->
                onImportScanned(home, invalid, scanningState, keyModeState, textState, errorState, scanned)
            },
            onClose = { scanning = false }, hintRes = R.string.import_scan_hint
        )
    }
}

// Handler for a scanned QR result on the import screen. It updates the import
// screen's state and decides whether the input is a private key or a mnemonic phrase.

/** Applies a scanned QR payload to the import screen state. A private key is only
 *  accepted when [home] is non-null; otherwise the payload must parse as a valid
 *  mnemonic, or [scanInvalid] is shown as the error. */
private fun onImportScanned(
  home: Screen.Home?,
  scanInvalid: String,
  scanning: MutableState<Boolean>,
  keyMode: MutableState<Boolean>,
  text: MutableState<String>,
  error: MutableState<String?>,
  raw: String,
) {
  // Closes the scanner first, so it goes away whatever the payload turns out to be.
  scanning.value = false
  // Key detection runs only with a home; then the trimmed payload replaces the text and the screen
  // switches to key mode.
  if (home != null && PrivateKeyInput.looksLike(raw)) {
    keyMode.value = true
    text.value = raw.trim()
    error.value = null
  } else {
    // Null means the payload could not be read as a phrase; the error is set and the current text
    // is left unchanged.
    val candidate = MnemonicQrInput.parse(raw)
    if (candidate != null) {
      // A failing validation counts as an invalid mnemonic.
      if (runCatching { WalletService.isValidMnemonic(candidate) }.getOrDefault(false)) {
        // A valid phrase switches to phrase mode and replaces the text; when the phrase is
        // invalid, only the error changes.
        keyMode.value = false
        text.value = candidate
        error.value = null
      } else {
        error.value = scanInvalid
      }
    } else {
      error.value = scanInvalid
    }
  }
}

// ---- Unlock / lock screen ----

@Composable
fun UnlockScreen(vm: WalletViewModel) {
    val c = Tv.c
    val ctx = LocalContext.current
    // Biometric prompts need a FragmentActivity; in any other context this is null and the
    // biometric path stays off.
    val act = ctx as? FragmentActivity
    val bioHw = remember { Biometric.available(ctx) }
    // All four conditions must hold; while an upgrade is pending, only password unlock is offered.
    val bio = vm.biometricEnabled && act != null && bioHw && !vm.needsUpgrade
    var pw by remember { mutableStateOf("") }
    val bioTitle = tr(R.string.unlock_bio_title)
    // Gets a decrypt cipher from the view model and prompts only when both the activity and the
    // cipher are non-null; success hands the prompt result to vm.unlockWith, and cancel does
    // nothing, so the password field remains usable.
    val promptBio = {
        val cipher = vm.bioDecryptCipher()
        if (act != null && cipher != null) {
            Biometric.prompt(
                act, bioTitle, cipher,
                onSuccess = { ok -> vm.unlockWith(Credential.Bio(ok)) },
                onCancel = { },
            )
        }
    }
    // Offer the biometric prompt right away when it is usable
    LaunchedEffect(Unit) { if (bio) promptBio() }

    Column(Modifier.fillMaxSize().background(c.bg).safeDrawingPadding().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(110.dp))
        // White logo on a black tile; the dark theme adds a thin visible border, the light theme a
        // transparent one.
        Image(painterResource(R.drawable.logo_mark), contentDescription = "BRATEVAN",
            modifier = Modifier
                .size(76.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color.Black)
                .border(1.dp, if (c.isDark) Color(0xFF262C34) else Color.Transparent, RoundedCornerShape(20.dp))
                .padding(18.dp),
            colorFilter = ColorFilter.tint(Color.White))
        Spacer(Modifier.height(22.dp))
        Text(tr(R.string.unlock_title), color = c.text, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(6.dp))
        // The lead text changes while an upgrade is pending.
        Text(tr(if (vm.needsUpgrade) R.string.unlock_upgrade_lead else R.string.unlock_lead),
            color = c.sub, fontSize = 15.sp, textAlign = TextAlign.Center)
        // Any biometric message from the view model is shown as a warning line.
        vm.bioMessage?.let { Spacer(Modifier.height(10.dp)); StatusLine(R.drawable.ic_alert, it, c.warn) }

        Spacer(Modifier.height(36.dp))
        // Marked as an error whenever the view model holds an unlock error; the typed text is kept
        // after a failed try.
        TvField(pw, { pw = it }, Modifier.widthIn(max = 480.dp).testTag("unlock_pw"),
            placeholder = tr(R.string.app_password),
            isError = vm.unlockError != null,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
        vm.unlockError?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = c.bad, fontSize = 14.sp, modifier = Modifier.fillMaxWidth().testTag("unlock_error"))
        }

        Spacer(Modifier.height(16.dp))
        // Enabled only with a non-empty password, which is passed to vm.unlock.
        TvButton(tr(R.string.unlock_btn), { vm.unlock(pw) }, Modifier.fillMaxWidth().testTag("unlock_btn"),
            enabled = pw.isNotEmpty())
        if (bio) {
            Spacer(Modifier.height(8.dp))
            TvButton(tr(R.string.unlock_bio_btn), promptBio,
                kind = BtnKind.TEXT, leading = R.drawable.ic_fingerprint)
        }
        // The weighted spacer pushes the forgot button to the bottom of the column.
        Spacer(Modifier.weight(1f))
        // Calls vm.startImport, the same call as the welcome screen's import button.
        TvButton(tr(R.string.unlock_forgot), { vm.startImport() },
            kind = BtnKind.TEXT, modifier = Modifier.padding(bottom = 12.dp))
    }
}

/**
 * Shows either a private key or the recovery words under a warning; system back, the top bar and
 * Done all call vm.goTo with the home screen carried in s.
 */
@Composable
fun ViewMnemonicScreen(vm: WalletViewModel, s: Screen.ViewMnemonic) {
    val c = Tv.c
    // System back, the top bar and Done all leave the screen the same way.
    val back = remember(vm, s) { { vm.goTo(s.home) } }
    BackHandler(onBack = back)
    TvPage(
        top = { TopBar(back, tr(if (s.privateKey) R.string.me_view_private_key else R.string.me_view_mnemonic)) },
        bottom = { TvButton(tr(R.string.done),
            back,
            Modifier.fillMaxWidth()) }
    ) {
        Spacer(Modifier.height(8.dp))
        StatusLine(R.drawable.ic_alert,
            tr(if (s.privateKey) R.string.view_private_key_warn else R.string.view_mnemonic_warn),
            c.bad)
        Spacer(Modifier.height(16.dp))
        // In private-key mode the key is the first element of s.words; any further elements are
        // not shown.
        if (s.privateKey) {
            Text(
                s.words.first(),
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                    .background(c.card).padding(16.dp)
                    .testTag("view_private_key"),
                color = c.text, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                lineHeight = 24.sp, style = LtrText
            )
        } else {
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp)).background(c.card).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Numbering is row * 3 + i + 1, so row 1, i 2 is labelled 6, matching the backup
                // grid.
                s.words.chunked(3).forEachIndexed { row, trio ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        trio.forEachIndexed { i, w ->
                            Row(
                                Modifier.weight(1f).height(44.dp)
                                    .clip(RoundedCornerShape(10.dp)).background(c.bg)
                                    .padding(horizontal = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text((row * 3 + i + 1).toString(),
                                    color = c.sub, fontSize = 13.sp, modifier = Modifier.width(18.dp))
                                Text(w, color = c.text, fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1, softWrap = false)
                            }
                        }
                    }
                }
            }
        }
    }
}
