package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.TronSponsor

// Runs the given resubmit call and returns its result.
internal suspend fun resubmitTronSponsor(
    resubmit: () -> TronSponsor.Result,
): TronSponsor.Result =
    resubmit()
