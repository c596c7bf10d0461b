/*
 * Requests a new sponsor fee quote for a confirm screen's transfer; RequoteApply runs it on the IO
 * dispatcher.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.SponsorSpec

internal class RequoteQuote(
    private val model: WalletViewModel,
    private val confirm: Screen.Confirm,
    private val spec: SponsorSpec,
) {
    suspend operator fun invoke(): FeeQuote? = fetchSponsorQuote(model, confirm, spec)
}

private fun RequoteQuote.fetchSponsorQuote(model: WalletViewModel, confirm: Screen.Confirm, spec: SponsorSpec): FeeQuote? {
    val tx = confirm.tx
    // A null result means no offer, and RequoteApply then turns the sponsor route off.
    return model.sponsorQuote(tx.chain, spec, tx.from, tx.to, tx.amount)
}
