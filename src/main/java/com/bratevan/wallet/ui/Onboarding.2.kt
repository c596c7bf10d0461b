package com.bratevan.wallet.ui

import android.content.res.Resources
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Lang
import com.bratevan.wallet.ui.theme.BratevanColors
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.ChineseMnemonic

// Intro screen with mnemonic-language selector for Chinese-locale users.
@Composable
fun CreateIntroScreen(vm: WalletViewModel) {
    val c: BratevanColors = Tv.c
    val items = listOf(tr(R.string.intro_item1), tr(R.string.intro_item2), tr(R.string.intro_item3))
    // One flag per entry in items, so the sizes must match. The show button is enabled only once
    // every flag is true.
    val on = remember { mutableStateListOf(false, false, false) }
    // Read so the screen follows configuration changes.
    LocalConfiguration.current
    // The mnemonic language choice is only offered to users whose system locale is
    // Simplified Chinese; everyone else never sees this branch and gets English.
    val zhLocale = Lang.isSimplifiedChinese(Resources.getSystem().configuration.locales[0])
    // Both conditions must hold; on a Simplified Chinese locale without an available Chinese word
    // list, English is still forced and the selector stays hidden.
    val offerZhMnemonic = zhLocale && ChineseMnemonic.available
    // Runs on first composition and again whenever the key flips, resetting the view model to the
    // default for this device: Chinese when offered, English otherwise. A choice made with the
    // selector stays until the key changes.
    LaunchedEffect(offerZhMnemonic) { vm.chooseMnemonicLanguage(offerZhMnemonic) }
    // System back does the same as the top bar's back arrow.
    BackHandler(onBack = vm::backToWelcome)
    TvPage(
        top = { TopBar(onBack = vm::backToWelcome, step = 1) },
        bottom = {
            if (!on.all { it }) Text(tr(R.string.intro_check_all), color = c.sub, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            TvButton(tr(R.string.intro_show), onClick = vm::showMnemonic, Modifier.fillMaxWidth(), enabled = on.all { it })
        }
    ) {
        Box(Modifier.padding(top = 12.dp).size(56.dp).clip(RoundedCornerShape(16.dp)).background(c.card), Alignment.Center) { Icon(painterResource(R.drawable.ic_shield), null, Modifier.size(28.dp), tint = c.text) }
        H1(tr(R.string.intro_title))
        Lead(tr(R.string.intro_lead))
        if (offerZhMnemonic) {
            Spacer(Modifier.height(16.dp))
            Text(tr(R.string.mnemonic_lang), color = c.sub, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 8.dp))
            val zhLabel = tr(R.string.mnemonic_lang_zh)
            val enLabel = tr(R.string.mnemonic_lang_en)
            // true stands for Chinese and false for English; tags are built from tagPrefix for
            // tests.
            Segmented(listOf(true, false), selected = vm.zhMnemonic, label = { if (it) zhLabel else enLabel }, onSelect = { vm.chooseMnemonicLanguage(it) }, tagPrefix = "mn_lang_")
            if (vm.zhMnemonic) {
                Spacer(Modifier.height(8.dp))
                Text(tr(R.string.mnemonic_zh_note), color = c.sub, fontSize = 12.sp, lineHeight = 18.sp, modifier = Modifier.testTag("mn_zh_note"))
            }
        }
        Spacer(Modifier.height(20.dp))
        items.forEachIndexed { i, t ->
            val checked = on[i]
            // The whole row is the toggle target with checkbox semantics, so tapping the text also
            // flips the flag; tags run intro_0 to intro_2.
            Row(
                Modifier.fillMaxWidth().padding(bottom = 10.dp).clip(RoundedCornerShape(14.dp)).background(c.card)
                    .toggleable(value = checked, role = Role.Checkbox, onValueChange = { on[i] = it })
                    .testTag("intro_$i").padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top
            ) {
                // Drawn checkbox: accent fill and border when checked, plain background with muted
                // border otherwise.
                Box(Modifier.padding(top = 1.dp).size(22.dp).clip(RoundedCornerShape(7.dp)).background(if (checked) c.accent else c.bg).border(1.5.dp, if (checked) c.accent else c.sub, RoundedCornerShape(7.dp)), Alignment.Center) {
                    if (checked) Icon(painterResource(R.drawable.ic_check), null, Modifier.size(14.dp), tint = Color.White)
                }
                Text(t, color = c.text, fontSize = 15.sp, lineHeight = 23.sp, modifier = Modifier.weight(1f))
            }
        }
    }
}
