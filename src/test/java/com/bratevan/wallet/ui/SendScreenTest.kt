/*
 * Drives SendScreen for a USDT send from a TRON address, with the view model's balance preset, and
 * checks that Next refuses first a recipient that fails the address check and then an amount above
 * the balance. The screen is rendered inside the light theme. Text is typed into the fields tagged
 * send_to and send_amount, Next is clicked, and the node tagged send_error must then hold the
 * expected localized message. The preset balance is the only data the screen reads for these
 * checks.
 */
package com.bratevan.wallet.ui

import android.app.Application
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.Balances
import com.bratevan.wallet.chain.Codec
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.ui.theme.BratevanTheme
import com.bratevan.wallet.ui.theme.ThemeMode
import com.bratevan.wallet.wallet.ChainAddress
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger

@RunWith(RobolectricTestRunner::class)
class SendScreenTest {
    @get:Rule val rule = createComposeRule()
    private val vm = WalletViewModel(ApplicationProvider.getApplicationContext<Application>())
    private val from = ChainAddress(TronAdapter, "TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t", 0)
    private val home = Screen.Home(listOf(from))

    /**
     * Passes when any child of the error node carries exactly this text, so the message may sit in
     * a nested text node rather than in the tagged node itself.
     */
    private fun errorIs(text: String) = rule.onNodeWithTag("send_error").assert(hasAnyChild(hasText(text)))

    @Test
    fun sendRefusesAnInvalidAddressAndAnAmountOverTheBalance() {
        // 5,000,000 base units is 5 USDT at 6 decimals, so the later amount of 6 exceeds it by
        // one.
        val have = BigInteger.valueOf(5_000_000)
        vm.balances[TronAdapter.id] = BalanceState.Loaded(Balances(BigInteger.TEN, have), 0L)
        rule.setContent { BratevanTheme(ThemeMode.LIGHT) { SendScreen(vm, Screen.Send(home, from, TxKind.USDT)) } }
        rule.onNodeWithTag("send_to").performTextInput("TNotAnAddress")
        rule.onNodeWithTag("send_amount").performTextInput("1")
        rule.onNodeWithTag("send_next").performClick()
        errorIs(Txt.t(R.string.addr_bad))

        // Each field is cleared before it is typed into again, since performTextInput appends to
        // whatever the field already holds.
        rule.onNodeWithTag("send_to").performTextClearance()
        rule.onNodeWithTag("send_to").performTextInput("TLa2f6VPqDgRE67v1736s7bJ8Ray5wYjU7")
        rule.onNodeWithTag("send_amount").performTextClearance()
        rule.onNodeWithTag("send_amount").performTextInput("6")
        rule.onNodeWithTag("send_next").performClick()
        // The expected message formats the balance back with 6 decimals, so 5,000,000 reads as 5;
        // failing on the amount shows that the second recipient passed the address check.
        errorIs(Txt.t(R.string.send_insufficient, Codec.formatUnits(have, 6), "USDT"))
        // A refusal must also keep the view model off the Confirm screen.
        assertFalse(vm.screen is Screen.Confirm)
    }
}
