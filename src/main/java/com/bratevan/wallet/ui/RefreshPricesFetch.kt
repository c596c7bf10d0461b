package com.bratevan.wallet.ui

/**
 * Fetches the body of the prices endpoint.
 */
internal class RefreshPricesFetch(private val viewModel: WalletViewModel) {
    /**
     * Nothing is caught here, so client failures reach the caller unchanged.
     */
    suspend operator fun invoke(): String =
        viewModel.client.get("/prices")
}
