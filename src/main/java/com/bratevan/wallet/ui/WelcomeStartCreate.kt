/*
 * Exposes the view model's startCreate call as a () -> Unit callback object.
 */
package com.bratevan.wallet.ui

internal class WelcomeStartCreate(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    override fun invoke(): Unit =
        viewModel.startCreate()
}
