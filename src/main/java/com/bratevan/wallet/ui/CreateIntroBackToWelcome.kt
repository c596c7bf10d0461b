/*
 * Adapts the view model's backToWelcome call into a plain () -> Unit callback.
 */
package com.bratevan.wallet.ui

internal class CreateIntroBackToWelcome(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    override fun invoke(): Unit =
        viewModel.backToWelcome()
}
