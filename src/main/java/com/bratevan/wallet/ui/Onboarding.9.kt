package com.bratevan.wallet.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.Credential

// ---- Unlock / lock screen ----

@Composable
fun UnlockScreen(vm: WalletViewModel) {
    val c = Tv.c
    val ctx = LocalContext.current
    val act = ctx as? FragmentActivity
    // Hardware support is checked once and kept across recompositions.
    val bioHw = remember { Biometric.available(ctx) }
    // The biometric path is offered only when all four hold: the user enabled it, the host is a
    // FragmentActivity that can show the prompt, the hardware check passed, and no upgrade is
    // pending. While needsUpgrade is set, only the password can unlock.
    val bio = vm.biometricEnabled && act != null && bioHw && !vm.needsUpgrade
    var pw by remember { mutableStateOf("") }
    val bioTitle = tr(R.string.unlock_bio_title)
    // Does nothing when the view model has no decrypt cipher or the host is not a
    // FragmentActivity. Prompt errors leave the screen as it is, with the password field still
    // usable.
    val doFp = {
        val cipher = vm.bioDecryptCipher()
        if (act != null && cipher != null) {
            Biometric.prompt(
                act, bioTitle, cipher,
                onOk = { ok -> vm.unlockWith(Credential.Bio(ok)) },
                onError = { },
            )
        }
    }
    // Offer the biometric prompt right away when it is usable
    LaunchedEffect(Unit) { if (bio) doFp() }

    Column(Modifier.fillMaxSize().background(c.bg).safeDrawingPadding().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(110.dp))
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
        // A pending upgrade shows a different lead text that goes with the password-only path.
        Text(tr(if (vm.needsUpgrade) R.string.unlock_upgrade_lead else R.string.unlock_lead),
            color = c.sub, fontSize = 15.sp, textAlign = TextAlign.Center)
        vm.bioMessage?.let { Spacer(Modifier.height(10.dp)); StatusLine(R.drawable.ic_alert, it, c.warn) }

        Spacer(Modifier.height(36.dp))
        TvField(pw, { pw = it }, Modifier.widthIn(max = 480.dp).testTag("unlock_pw"),
            label = tr(R.string.app_password),
            error = vm.unlockError != null,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
        vm.unlockError?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = c.bad, fontSize = 14.sp, modifier = Modifier.fillMaxWidth().testTag("unlock_error"))
        }

        Spacer(Modifier.height(16.dp))
        // Disabled while the field is empty, so unlock is never called with an empty password.
        TvButton(tr(R.string.unlock_btn), { vm.unlock(pw) }, Modifier.fillMaxWidth().testTag("unlock_btn"),
            enabled = pw.isNotEmpty())
        if (bio) {
            Spacer(Modifier.height(8.dp))
            TvButton(tr(R.string.unlock_bio_btn), doFp,
                kind = BtnKind.TEXT, leadingIcon = R.drawable.ic_fingerprint)
        }
        // Takes up the remaining height so this link stays pinned to the bottom.
        Spacer(Modifier.weight(1f))
        // Recovery goes through importing the wallet again, because a forgotten password cannot be
        // worked around here.
        TvButton(tr(R.string.unlock_forgot), { vm.startImport() },
            kind = BtnKind.TEXT, modifier = Modifier.padding(bottom = 12.dp))
    }
}
