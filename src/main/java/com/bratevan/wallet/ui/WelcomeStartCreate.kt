package com.bratevan.wallet.ui

internal class WelcomeStartCreate(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    /**
     * let discards whatever startCreate returns, so this is a plain Unit callback.
     */
    override fun invoke(): Unit =
        viewModel.startCreate().let { Unit }
}
