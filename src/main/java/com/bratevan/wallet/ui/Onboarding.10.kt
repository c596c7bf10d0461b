package com.bratevan.wallet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv

@Composable
private fun UnlockScreen(vm: WalletViewModel, save: Boolean) {
    val c = Tv.c
    var pw by remember { mutableStateOf("") }
    // A stored proof switches the card to the fingerprint path, and the password field is not
    // shown at all; without one, the password path is the only way in.
    val canSign = vm.proof != null

    TvPage(verticalArrangement = Arrangement.Center) {
        // Small disc logo above the card — same brand mark as My Wallet.
        BrandMark(R.drawable.ic_brand_pill, c.accent, Color.White, size = 88.dp, iconSize = 44.dp)
        Spacer(Modifier.height(20.dp))
        Text("Bratevan", color = c.text, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(14.dp))
        Card {
            Text(tr(R.string.unlock_wallet), color = c.text, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            Text(
                if (canSign) "Tap once and confirm with your fingerprint. No password needed."
                else tr(R.string.unlock_body),
                color = c.sub, fontSize = 14.sp
            )
            Spacer(Modifier.height(16.dp))
            if (canSign) {
                TvButton(tr(R.string.unlock_btn), { vm.unlockWithBiometric() }, Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                TvGhostButton(tr(R.string.restore), { vm.reset() }, Modifier.fillMaxWidth())
            } else {
                OutlinedTextField(
                    value = pw, onValueChange = { pw = it },
                    modifier = Modifier.fillMaxWidth().testTag("unlock_password"),
                    label = { Text(tr(R.string.unlock_password)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Go),
                    keyboardActions = KeyboardActions(onGo = { vm.unlock(pw) }),
                    colors = fieldColors()
                )
                Spacer(Modifier.height(14.dp))
                Row {
                    // The keyboard's Go action and this button both submit the same pw, so either
                    // route unlocks.
                    TvButton(tr(R.string.unlock_btn), { vm.unlock(pw) }, Modifier.weight(1f))
                    // Offered only when the caller asks for it and the device reports biometrics
                    // as available. It passes the password typed so far to enableBiometric.
                    if (save && BiometricHelper.getAvailability(App.ctx) == BiometricAvailability.AVAILABLE) {
                        TvGhostButton(tr(R.string.save_biometric), { vm.enableBiometric(pw) }, Modifier.weight(1f))
                    }
                }
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = { vm.reset() }, modifier = Modifier.fillMaxWidth()) {
                    Text(tr(R.string.restore), color = c.sub)
                }
            }
            // Shown under either path, so a failed fingerprint or password attempt reports in the
            // same place.
            vm.message?.let { StatusLine(drawableFor(it), tr(it.resId), errorColor) }
        }
    }
}

@Composable
fun ViewMnemonicScreen(vm: WalletViewModel, s: Screen.ViewMnemonic) {
    val c = Tv.c
    // System back, the top bar and Done all leave the screen the same way.
    val back = remember(vm, s) { { vm.viewMnemonic(null) } }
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
        if (s.privateKey) {
            // In private-key mode only the first entry of words is shown, so words must hold at
            // least one entry; first() throws on an empty list.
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
                // Words are laid out three per row and numbered from 1, so row 2, slot 1 shows 8.
                // A last row with fewer words gives each cell a wider share, because every cell
                // has weight 1.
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
                                // Kept to one unwrapped line so that a long word stays level with
                                // its number.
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

// ──────────────────────────────── Wallet ────────────────────────────────
