package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SponsorException
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.WalletService

import kotlin.jvm.internal.Ref

/**
 * Sponsored-path signing: re-checks the quote against the transfer, derives the vault key,
 * signs, and persists the unsent row before returning. Throws [ChainException] on any
 * pre-sign failure. Returns the fresh [TronSponsor.Signed].
 */
@Suppress("LongParameterList")
internal suspend fun confirmTronSponsoredSign(
    signingAccount: Account?,
    quote: FeeQuote,
    spec: SponsorSpec,
    tx: PreparedTx,
    model: WalletViewModel,
    cred: Credential,
    config: NetworkConfig,
    savedId: Ref.ObjectRef<String?>
): TronSponsor.Signed {
    // A missing account is reported as an address mismatch.
    if (signingAccount == null) throw ChainException(Txt.t(R.string.err_address_mismatch))
    try {
        // Re-validates the quote against this sender, recipient and amount before any key is
        // derived.
        TronSponsor.check(quote, spec, tx.from, tx.to, tx.amount)
    } catch (e: SponsorException) { throw ChainException(Txt.t(R.string.sponsor_check_failed, e.message)) }
    val key = WalletService.signingKey(model.vault.openWallets(cred), signingAccount, tx.chain)
    // Refuses to sign when the derived address differs from the sender, ignoring case.
    if (!tx.chain.coinType.deriveAddress(key).equals(tx.from, ignoreCase = true))
        throw ChainException(Txt.t(R.string.err_address_mismatch))
    val signed = TronSponsor.sign(model.client, config, spec, quote, key)
    // Persist the unsent row with the signed material before it is submitted.
    model.sentStore.addUnsentSponsored(tx, signed.mainId, TronSponsor.encodeRaw(quote, signed), quote.total)
    // Set only after the row is saved, so a non-null id means a row exists to clean up.
    savedId.element = signed.mainId

    return signed
}
