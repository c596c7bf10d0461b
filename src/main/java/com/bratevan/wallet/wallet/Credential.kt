package com.bratevan.wallet.wallet

import javax.crypto.Cipher

/** What opens the vault: the app password, or the key-store cipher a biometric prompt unlocked. */
sealed class Credential {
    data class Password(val value: String) : Credential()
    class Bio(val cipher: Cipher) : Credential()
}
