package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.SponsoredTransfer

import org.json.JSONObject

/** Submits the signed sponsored op and returns the sponsor's result. Blocking I/O. */
internal fun submitSponsored(model: WalletViewModel, spec: SponsorSpec, q: FeeQuote, params: JSONObject): String? =
    SponsoredTransfer.submit(model.client, spec, q, params)
