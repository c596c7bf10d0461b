package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.TronSponsor

internal class RentQuote(
    private val model: WalletViewModel,
    private val spec: SponsorSpec,
    private val confirm: Screen.Confirm,
) {
    /**
     * Quotes rent for the exact transfer fields of `confirm`; like RequoteQuote, a null result means
     * no offer.
     */
    suspend operator fun invoke(): TronSponsor.RentOffer? = fetchRentOffer(model, spec, confirm)
}

private fun RentQuote.fetchRentOffer(model: WalletViewModel, spec: SponsorSpec, confirm: Screen.Confirm): TronSponsor.RentOffer? {
    val tx = confirm.tx
    return TronSponsor.rentQuote(model.client, spec, tx.from, tx.to, tx.amount)
}
