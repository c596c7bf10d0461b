/*
 * Adapts the view model's showNewMnemonic call into a plain () -> Unit callback.
 */
package com.bratevan.wallet.ui

internal class CreateIntroShowNewMnemonic(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    override fun invoke(): Unit =
        viewModel.showNewMnemonic()
}
