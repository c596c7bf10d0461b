package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.TronSponsor
import com.bratevan.wallet.wallet.ChainAddress

import java.math.BigInteger

// Asks the sponsor for a rent quote for this transfer.
internal suspend fun rentTronSponsor(
    model: WalletViewModel,
    spec: SponsorSpec,
    from: ChainAddress,
    to: String,
    amount: BigInteger,
): TronSponsor.RentOffer? =
    TronSponsor.rentQuote(model.client, spec, from.address, to.trim(), amount)
