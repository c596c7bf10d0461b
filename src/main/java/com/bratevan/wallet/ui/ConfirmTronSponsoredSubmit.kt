package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.TronSponsor

/** Submits the signed fee and main transactions. */
internal suspend fun confirmTronSponsoredSubmit(
    model: WalletViewModel,
    quote: FeeQuote,
    signed: TronSponsor.Signed
): TronSponsor.Result = TronSponsor.submit(model.client, quote, signed.feeTx, signed.mainTx)
