package com.bratevan.wallet.ui

internal class WelcomeStartImport(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    /**
     * let discards whatever startImport returns, so this is a plain Unit callback.
     */
    override fun invoke(): Unit =
        viewModel.startImport().let { Unit }
}
