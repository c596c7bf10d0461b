package com.bratevan.wallet.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.Credential

/**
 * Asks for the user's credential before a guarded action: the biometric prompt when biometric
 * unlock is on, otherwise (or when the prompt is cancelled) a password dialog drawn by [Dialog].
 */
class AuthGate(private val vm: WalletViewModel, private val activity: FragmentActivity?) {
    private class Request(val title: String, val allowReveal: Boolean, val onResult: (Credential) -> Unit)

    private var pending by mutableStateOf<Request?>(null)

    /**
     * Calls [onResult] once the user has proved who they are. With [allowReveal] the dialog has a
     * show/hide toggle and the request always asks for the typed password, which such callers need
     * as a password; otherwise a biometric unlock gives [Credential.Bio].
     */
    fun request(title: String, allowReveal: Boolean = false, onResult: (Credential) -> Unit) {
        val r = Request(title, allowReveal, onResult)
        val act = activity
        val cipher = if (!allowReveal && act != null && vm.biometricEnabled) vm.bioDecryptCipher() else null
        if (act != null && cipher != null) {
            Biometric.prompt(act, title, cipher,
                onSuccess = { onResult(Credential.Bio(it)) },
                onCancel = { pending = r })
        } else pending = r
    }

    /** The password dialog of the pending request, if any. */
    @Composable
    fun Dialog() {
        val r = pending ?: return
        val c = Tv.c
        var pw by remember(r) { mutableStateOf("") }
        var wrong by remember(r) { mutableStateOf(false) }
        val show = remember(r) { mutableStateOf(false) }
        // A wrong password keeps the dialog open with the error; the right one closes it first.
        val submit = {
            if (vm.checkPassword(pw)) { pending = null; r.onResult(Credential.Password(pw)) } else wrong = true
        }
        AlertDialog(
            onDismissRequest = { pending = null },
            title = { Text(r.title, color = c.text, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    FieldLabel(tr(R.string.app_password))
                    TvField(pw, { pw = it; wrong = false }, Modifier.testTag("auth_pw"),
                        isError = wrong,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        visualTransformation = if (show.value) VisualTransformation.None else PasswordVisualTransformation(),
                        trailing = if (r.allowReveal) { { PasswordToggleAction(show, c)() } } else null)
                    if (wrong) {
                        Spacer(Modifier.height(8.dp))
                        StatusLine(R.drawable.ic_alert, tr(R.string.pw_wrong), c.bad, Modifier.testTag("auth_error"))
                    }
                }
            },
            confirmButton = {
                TextButton(submit, Modifier.testTag("auth_ok"), enabled = pw.isNotEmpty()) { Text(tr(R.string.confirm)) }
            },
            dismissButton = { TextButton({ pending = null }) { Text(tr(R.string.cancel)) } },
            containerColor = c.bg,
        )
    }
}
