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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.PasswordRules

@Composable
fun PasswordScreen(vm: WalletViewModel, s: Screen.SetPassword) {
    val c = Tv.c
    val ctx = LocalContext.current
    // Availability is checked once and kept across recompositions. The switch below starts from
    // this value, so biometrics default to on when supported.
    val bio = remember { Biometric.available(ctx) }
    var pw by remember { mutableStateOf("") }
    var pw2 by remember { mutableStateOf("") }
    var show by remember { mutableStateOf(false) }
    var useBio by remember { mutableStateOf(bio) }
    var err by remember { mutableStateOf<String?>(null) }
    val strength = PasswordRules.strength(pw)

    // Back returns to the mnemonic flow that led here; there is none when upgrading.
    val back: (() -> Unit)? = when {
        s.mnemonic == null -> null
        s.next == AfterPassword.CREATED -> vm::startCreate
        else -> vm::startImport
    }
    if (back != null) {
        BackHandler(onBack = back)
    }

    TvPage(topBar = {
        TopBar(back, if (s.next == AfterPassword.CREATED) null else "", if (s.next == AfterPassword.CREATED) 3 else 0)
    }, bottom = {
        Text(tr(R.string.pw_forget_note), color = c.sub, fontSize = 13.sp, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth())
        TvButton(tr(R.string.done), {
            // The biometric flag is passed only when the device supports it, so a switch state
            // left on has no effect when biometrics are unavailable. Whatever submitPassword
            // returns replaces err, so a null result clears the shown error.
            err = vm.submitPassword(s, pw, pw2, useBio && bio)
        }, modifier = Modifier.fillMaxWidth().testTag("pw_done"))
    }) {
        // A null mnemonic marks the upgrade path, which uses its own title and lead text.
        H1(tr(if (s.mnemonic == null) R.string.pw_title_upgrade else R.string.pw_title))
        Lead(tr(if (s.mnemonic == null) R.string.pw_lead_upgrade else R.string.pw_lead))
        Spacer(Modifier.height(24.dp))
        FieldLabel(tr(R.string.pw_label))
        TvField(pw, { pw = it; err = null }, Modifier.testTag("pw1"), tr(R.string.pw_rule),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = if (show) VisualTransformation.None else PasswordVisualTransformation(),
            trailing = {
                Text(
                    if (show) tr(R.string.pw_hide) else tr(R.string.pw_show),
                    color = c.mint, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { show = !show }.testTag("pw_show"),
                )
            })
        Spacer(Modifier.height(10.dp))
        // Strength meter: four segments, filled up to the current strength.
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Segment i is filled when i <= strength. For example, strength 2 fills two segments
            // in the warn colour and leaves two weak, while strength 3 or more fills them in the
            // ok colour.
            for (i in 1..4) {
                Box(
                    Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp))
                        .background(if (i <= strength) (if (strength >= 3) c.ok else c.warn) else c.weak)
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            when {
                // Empty input shows the rule text instead of a weak rating.
                pw.isEmpty() -> tr(R.string.pw_rule)
                strength >= 3 -> tr(R.string.pw_strong)
                strength == 2 -> tr(R.string.pw_medium)
                else -> tr(R.string.pw_weak)
            },
            color = if (strength >= 3) c.ok else c.sub, fontSize = 13.sp,
        )
        Spacer(Modifier.height(18.dp))
        FieldLabel(tr(R.string.pw_again))
        // The mismatch highlight appears only after a submit has set an error and the two entries
        // still differ. Editing either field clears err, which removes the highlight.
        TvField(pw2, { pw2 = it; err = null }, Modifier.testTag("pw2"),
            isError = err != null && pw != pw2,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = PasswordVisualTransformation())
        err?.let {
            Spacer(Modifier.height(10.dp))
            StatusLine(R.drawable.ic_alert, it, c.bad, Modifier.testTag("pw_error"))
        }
        // The toggle row is shown only when biometrics are available, so the switch cannot be
        // turned on otherwise.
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
