package com.bratevan.wallet.wallet

/** A recovery phrase read from a QR code. */
object MnemonicQrInput {
    /** The payload as a normalized phrase, or null when it has no BIP-39 word count. */
    fun parse(raw: String): String? {
        val phrase = WalletService.normalize(raw)
        return phrase.takeIf { it.split(" ").size in setOf(12, 15, 18, 21, 24) }
    }
}
