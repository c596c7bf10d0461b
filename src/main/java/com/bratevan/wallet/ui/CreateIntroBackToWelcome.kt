package com.bratevan.wallet.ui

internal class CreateIntroBackToWelcome(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    /**
     * let discards whatever backToWelcome returns, so this is a plain Unit callback.
     */
    override fun invoke(): Unit =
        viewModel.backToWelcome().let { Unit }
}
