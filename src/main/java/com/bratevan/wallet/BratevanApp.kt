package com.bratevan.wallet

import android.app.Application
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.ChineseMnemonic

class BratevanApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Loaded first, before anything else in the process can call into the native wallet core.
        System.loadLibrary("TrustWalletCore")
        Txt.init(this)
        // Load the Chinese BIP-39 word list; failures are ignored.
        runCatching { assets.open("bip39/chinese_simplified.txt").use { ChineseMnemonic.load(it.readBytes()) } }
    }
}
