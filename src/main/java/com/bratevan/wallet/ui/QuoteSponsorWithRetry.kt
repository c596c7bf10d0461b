/*
 * Gets a sponsor fee quote through the view model with at most two calls, and returns null only
 * when both calls give null.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.wallet.ChainAddress

import java.math.BigInteger

import kotlinx.coroutines.delay

// Retries once after a second when the first quote is null.
internal suspend fun quoteSponsorWithRetry(
    model: WalletViewModel,
    chain: ChainAdapter,
    spec: SponsorSpec,
    from: ChainAddress,
    to: String,
    amount: BigInteger,
): FeeQuote? {
    // Trimmed once, so both attempts quote the same recipient.
    val recipient = to.trim()
    val first = model.sponsorQuote(chain, spec, from.address, recipient, amount)
    return first ?: run {
        // Suspends rather than blocks the thread, and cancelling the caller ends the wait.
        delay(1_000)
        model.sponsorQuote(chain, spec, from.address, recipient, amount)
    }
}
