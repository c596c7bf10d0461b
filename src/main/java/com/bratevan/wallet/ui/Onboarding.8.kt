package com.bratevan.wallet.ui

import androidx.compose.runtime.MutableState
import com.bratevan.wallet.wallet.MnemonicQrInput
import com.bratevan.wallet.wallet.PrivateKeyInput
import com.bratevan.wallet.wallet.WalletService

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
  // Scanning stops first, so every outcome, errors included, closes the scanner.
  scanning.value = false
  // The key check runs before mnemonic parsing, so a payload matching both is taken as a key
  // whenever home is set.
  if (home != null && PrivateKeyInput.looksLike(raw)) {
    keyMode.value = true
    text.value = raw.trim()
    error.value = null
  } else {
    val candidate = MnemonicQrInput.parse(raw)
    if (candidate != null) {
      // A failing validation counts as an invalid mnemonic.
      if (runCatching { WalletService.isValidMnemonic(candidate) }.getOrDefault(false)) {
        // Clearing key mode undoes a key chosen by an earlier scan.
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
