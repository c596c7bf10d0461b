/*
 * Exposes the view model's startImport call as a () -> Unit callback object.
 */
package com.bratevan.wallet.ui

internal class WelcomeStartImport(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    override fun invoke(): Unit =
        viewModel.startImport()
}
