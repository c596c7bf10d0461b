package com.bratevan.wallet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.ChineseMnemonic
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.PrivateKeyInput
import com.bratevan.wallet.wallet.WalletService

// Wallet import screen: mnemonic or private-key entry, the authorisation step and the QR scan flow.
@Composable
fun ImportScreen(vm: WalletViewModel, home: Screen.Home? = null, auth: AuthGate? = null) {
    var text by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var scanning by remember { mutableStateOf(false) }
    var keyMode by remember { mutableStateOf(false) }
    val invalid = tr(R.string.import_scan_invalid)
    val authTitle = tr(R.string.wallet_import_auth)
    val mnemonicLabel = tr(R.string.import_kind_mnemonic)
    val keyLabel = tr(R.string.import_kind_private_key)
    // Counts non-empty words. Chinese input is normalised and split on single spaces; other input
    // is split on any whitespace run, so "  a  b " gives 2 and an empty field gives 0.
    val words = (if (ChineseMnemonic.looksChinese(text)) ChineseMnemonic.normalize(text).split(" ") else text.trim().split(Regex("\\s+"))).count { it.isNotEmpty() }

    fun close() { if (home == null) vm.backToWelcome() else vm.cancelImportWallet(home) }

    fun submit() {
        val valid = if (keyMode) WalletService.isValidPrivateKey(text) else WalletService.isValidMnemonic(text)
        // The first-wallet path skips the local check and authorisation, and shows whatever
        // submitImport returns as the error.
        if (home == null) {
            error = vm.submitImport(text)
        } else if (!valid) {
            error = Txt.t(if (keyMode) R.string.err_private_key_invalid else R.string.err_import_invalid)
        } else {
            // Captures the text and mode at submit time, so a later edit or mode switch before the
            // callback runs does not change what is imported.
            val candidate = text
            val asKey = keyMode
            auth?.request(authTitle, allowReveal = true) { cred ->
                val pwd = (cred as? Credential.Password)?.value ?: return@request
                // Clears the secret from the field before the import starts.
                text = ""
                vm.importWallet(candidate, pwd, asKey)
            }
        }
    }

    BackHandler(onBack = { close() })
    val c = Tv.c
    // Offers the switch-to-key hint only on the add-wallet path while in mnemonic mode.
    val looksLikeKey = home != null && !keyMode && PrivateKeyInput.looksLike(text)
    TvPage(
        topBarContent = {
            TopBar(onBack = { close() }, trailing = {
                FieldAction(R.drawable.ic_scan, R.string.send_scan, c.sub, "import_scan") { scanning = true }
            })
        },
        bottomContent = {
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
        if (home == null && vm.canReplaceWallet) {
            StatusLine(icon = R.drawable.ic_alert, text = tr(R.string.wallet_replace_warning), tone = c.warn)
        }
        if (home != null) {
            Spacer(Modifier.height(16.dp))
            // Choosing the other kind clears the text and error. Choosing the current kind changes
            // nothing.
            Segmented(
                options = listOf(false, true), selected = keyMode,
                label = { if (it) keyLabel else mnemonicLabel },
                onSelect = {
                    if (it != keyMode) { keyMode = it; text = ""; error = null }
                },
                testPrefix = "import_kind_"
            )
        }
        Spacer(Modifier.height(20.dp))
        TvField(
            value = text,
            onValueChange = { v ->
                text = v
                error = null
            },
            singleLine = false,
            minLines = if (keyMode) 3 else 5,
            error = error != null, modifier = Modifier.testTag("import_field"),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Password
            )
        )
        Spacer(Modifier.height(8.dp))
        if (!keyMode) {
            Text(tr(R.string.import_count, words), fontSize = 13.sp, color = c.sub)
        }
        if (looksLikeKey) {
            Spacer(Modifier.height(8.dp))
            // Unlike the segmented control, this link keeps the entered text when switching to key
            // mode.
            Text(text = tr(R.string.import_looks_like_key), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = c.link,
                modifier = Modifier.clickable { keyMode = true; error = null }.testTag("import_switch_key"))
        }
        (error ?: (if (home != null) vm.importWalletError else null))?.let {
            // A local error takes precedence. vm.importWalletError is shown only on the add-wallet
            // path.
            Spacer(Modifier.height(8.dp))
            StatusLine(icon = R.drawable.ic_alert, text = it, tone = c.bad)
        }
        Spacer(Modifier.height(16.dp))
        if (keyMode) {
            StatusLine(icon = R.drawable.ic_alert, text = tr(R.string.wallet_import_key_note), tone = c.sub)
            Spacer(Modifier.height(10.dp))
        }
        StatusLine(icon = R.drawable.ic_lock, text = tr(R.string.import_local_note), tone = c.sub)
    }
    if (scanning) {
        QrScanner(
            onResult = { scanned ->
                scanning = false
                if (home == null) {
                    // A null result shows the generic invalid-scan message.
                    error = vm.handleImportScan(scanned) ?: invalid
                } else {
                    val asked = vm.scanImport(scanned, asPrivateKey = keyMode)
                    // An accepted scan clears the field. A rejected one keeps it and shows the
                    // invalid message.
                    if (asked) { text = ""; error = null } else error = invalid
                }
            },
            onClose = { scanning = false }, hint = R.string.import_scan_hint
        )
    }
}
