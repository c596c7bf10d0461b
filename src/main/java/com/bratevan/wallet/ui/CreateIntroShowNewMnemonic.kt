package com.bratevan.wallet.ui

internal class CreateIntroShowNewMnemonic(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    /**
     * let discards whatever showNewMnemonic returns, so this is a plain Unit callback.
     */
    override fun invoke(): Unit =
        viewModel.showNewMnemonic().let { Unit }
}
