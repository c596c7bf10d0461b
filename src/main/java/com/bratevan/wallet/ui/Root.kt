/*
 * Picks and draws the wallet's current screen from the view model's screen state, inside the theme
 * chosen by its theme mode. One auth gate is built per view model and handed to the screens that
 * need to confirm identity: ImportWallet, Home and Confirm. Biometric enrollment is driven by the
 * view model's pending request. When a request is set, a prompt runs with an encrypt cipher and
 * reports success or cancellation back to the view model.
 */
package com.bratevan.wallet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.ui.theme.BratevanTheme

@Composable
fun BratevanRoot(vm: WalletViewModel = viewModel()) {
    BratevanTheme(mode = vm.themeMode) {
        // Built before the branch, so every screen given the gate gets the same instance.
        val auth = rememberAuth(vm)
        Box(Modifier.fillMaxSize().background(Tv.c.bg), contentAlignment = Alignment.TopStart) {
            // s is bound here so that screens carrying data receive their own state; object
            // screens such as Loading or Welcome take only the view model.
            when (val s = vm.screen) {
                Screen.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Tv.c.accent) }
                Screen.Welcome -> WelcomeScreen(vm)
                Screen.CreateIntro -> CreateIntroScreen(vm)
                is Screen.ShowMnemonic -> BackupScreen(vm, s)
                is Screen.VerifyMnemonic -> VerifyScreen(vm, s)
                is Screen.SetPassword -> PasswordScreen(vm, s)
                is Screen.Created -> CreatedScreen(vm, s)
                Screen.Import -> ImportScreen(vm)
                is Screen.ImportWallet -> ImportScreen(vm, s.home, auth)
                Screen.Unlock -> UnlockScreen(vm)
                is Screen.Home -> HomeShell(vm, s, auth)
                is Screen.Receive -> ReceiveScreen(vm, s)
                is Screen.Transaction -> TransactionScreen(vm, s)
                is Screen.Send -> SendScreen(vm, s)
                is Screen.Confirm -> ConfirmScreen(vm, s, auth)
                is Screen.TxResult -> ResultScreen(vm, s)
                is Screen.ViewMnemonic -> ViewMnemonicScreen(vm, s)
                is Screen.FeeHelp -> FeeHelpScreen(vm, s)
                is Screen.Legal -> LegalScreen(vm, s)
                is Screen.Error -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(s.message, color = Tv.c.bad)
                }
            }
            // Drawn over the current screen: the auth dialog and the biometric enrollment prompt.
            auth.Dialog()
            BioEnrollPrompt(vm)
        }
    }
}

/** Shows the biometric prompt with the encrypt cipher to enroll the key. No-op when
 *  nothing is pending; without an activity or cipher the enrollment is cancelled. */
@Composable
private fun BioEnrollPrompt(vm: WalletViewModel) {
    val ctx = LocalContext.current
    val pending = vm.bioEnrollPending
    // Resolved here during composition and captured by the effect below.
    val title = tr(R.string.bio_enroll_title)
    // Keyed on pending, so a new request restarts the effect; the cipher is requested only once a
    // request exists.
    LaunchedEffect(pending) {
        if (pending == null) return@LaunchedEffect
        val activity = ctx as? FragmentActivity
        val cipher = vm.bioEncryptCipher()
        if (activity != null && cipher != null) {
            Biometric.prompt(activity, title, cipher,
                onSuccess = { vm.finishBioEnroll(it) },
                onCancel = { vm.cancelBioEnroll() })
        } else vm.cancelBioEnroll()
    }
}

@Composable
fun rememberAuth(vm: WalletViewModel): AuthGate {
    val ctx = LocalContext.current
    // Keyed on vm alone, so the gate survives recomposition; its activity is captured once and is
    // null when the context is not a FragmentActivity.
    return remember(vm) { AuthGate(vm, ctx as? FragmentActivity) }
}
