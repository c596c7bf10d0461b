package com.bratevan.wallet.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the body of the prices endpoint.
 */
internal class RefreshPricesFetch(private val viewModel: WalletViewModel) {
    /**
     * Nothing is caught here, so client failures reach the caller unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope): String =
        viewModel.client.get("/prices")
}
