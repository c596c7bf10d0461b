/*
 * Wraps the view model's startCreate call as a no-argument function value.
 */
package com.bratevan.wallet.ui

internal class BackupScreenStartCreate(
    private val viewModel: WalletViewModel,
) : () -> Unit {
    override fun invoke(): Unit =
        viewModel.startCreate()
}
