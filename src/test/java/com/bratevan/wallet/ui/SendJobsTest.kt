/*
 * Exercises sends on top of WalletJobsBase, using its open, fill, confirm, follow, server and
 * chain members. The first test sends USDT on Ethereum paying the fee in ETH, then checks
 * recipients: repeat, wrong-chain and lookalike. The second test lets a TRON fee quote expire
 * before confirm and sends with a fresh one. The third pays a missing ETH fee from another of the
 * wallet's own accounts. Balances are read while holding the server.ledger monitor.
 */
package com.bratevan.wallet.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.bratevan.wallet.R
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sends paying the fee in the native coin, expired quotes, the fee help. */
@RunWith(RobolectricTestRunner::class)
class SendJobsTest : WalletJobsBase() {
    /**
     * Forty hex fours; the lookalike typed later keeps the first and last five digits and zeroes
     * the thirty in between.
     */
    private val to = "0x4444444444444444444444444444444444444444"
    /**
     * follow gets a condition on result_title, and succeeded returns once that title reads the
     * success text.
     */
    private fun succeeded() = follow { text("result_title") == jobText(R.string.result_success) }

    @Test fun usdtSendPaysTheFeeInEthIsFollowedToConfirmedAndRecipientsAreChecked() {
        open()
        rule.waitForTag("balance_ethereum_usdt")
        tap("send_ethereum_usdt")
        rule.typeIn("send_to", to)
        rule.waitForText(jobText(R.string.addr_first_time))
        fill(to, "5")
        assertTrue(rule.hasText(jobText(R.string.confirm_first_hint)))
        confirm()
        // Right after confirm the result is still pending; succeeded then waits for success.
        assertEquals(jobText(R.string.result_pending), text("result_title"))
        succeeded()
        // The USDT arrived; the fee came out of the ETH.
        synchronized(server.ledger) {
            // The 5 entered arrives as 5_000_000, a factor of 10^6 between the typed amount and
            // the ledger value.
            assertEquals(BigInteger.valueOf(5_000_000), chain("eth-sepolia").peek(to)!!.usdt)
            // The ETH balance is below 10^18 after the send, which shows the fee came out of ETH.
            assertTrue(chain("eth-sepolia").peek(evm.lowercase())!!.native < BigInteger.TEN.pow(18))
        }
        tap("result_home")

        // The same recipient is known now; the same amount again so soon is flagged.
        tap("send_ethereum_usdt")
        rule.typeIn("send_to", to)
        // addr_used_before formatted with 1 counts the one earlier send to this recipient.
        rule.waitForText(jobText(R.string.addr_used_before, 1))
        fill(to, "5")
        rule.onNodeWithTag("confirm_duplicate").assertExists()
        tap("back")
        // A TRON address has no place on Ethereum; one that looks like a known address needs an acknowledgement.
        rule.typeIn("send_to", tron)
        rule.waitForText(jobText(R.string.addr_is_tron))
        // 0x, then five fours, thirty zeros and five fours: forty digits that share the start and
        // end of to but are not a known address.
        rule.typeIn("send_to", "0x44444" + "0".repeat(30) + "44444")
        tap("send_next")
        tap("lookalike_ack")
        rule.waitForTag("confirm_send")
        assertTrue(rule.hasText(jobText(R.string.confirm_lookalike)))
    }

    @Test fun anExpiredFeeQuoteIsQuotedAgainOnConfirm() {
        // A 10 s quote lifetime instead of the default 120 s keeps the waits short.
        open(quoteTtlMs = 10_000)
        val vm = scenario.vm
        val r = "TLa2f6VPqDgRE67v1736s7bJ8Ray5wYjU7"
        rule.waitForTag("balance_tron_usdt")
        tap("send_tron_usdt")
        fill(r, "1")
        tap("pay_usdt")
        // expiresAt is compared with System.currentTimeMillis below, so it is a wall-clock time in
        // milliseconds.
        val first = (vm.screen as Screen.Confirm).sponsor!!.expiresAt
        // The user lingers past the quote's expiry: the send is refused.
        Thread.sleep(first - System.currentTimeMillis() + 100)
        tap("confirm_send")
        rule.typeIn("auth_pw", JOB_PASSWORD)
        tap("auth_ok")
        rule.waitForText(jobText(R.string.sponsor_quote_expired))
        // The screen asks for a fresh quote when the old one runs out, and the send goes through with it.
        later(11)
        // Polls until a quote that expires later than the first one replaces it; a missing sponsor
        // counts as 0.
        rule.waitFor { ((vm.screen as Screen.Confirm).sponsor?.expiresAt ?: 0) > first }
        confirm()
        succeeded()
        // The 1 entered arrives at r as 1_000_000.
        assertEquals(BigInteger.valueOf(1_000_000), synchronized(server.ledger) { chain("tron-nile").peek(r)!!.usdt })
    }

    @Test fun feeHelpFundsTheShortFeeCoinFromAnotherOwnAccount() {
        // The wallet's ETH balance is set to 0 on eth-sepolia, so the USDT send has no coin to pay
        // its fee with.
        open { it.getJSONObject("eth-sepolia").getJSONObject(evm).put("native", "0") }
        // One more account is found, and that account is the one that pays below.
        rule.waitForText(jobText(R.string.accounts_found, 1))
        rule.waitForTag("balance_ethereum_usdt")
        tap("send_ethereum_usdt")
        fill(to, "1")
        rule.onNodeWithTag("confirm_unpayable").assertExists()
        // Send stays disabled while the fee cannot be paid.
        rule.onNodeWithTag("confirm_send").assertIsNotEnabled()
        rule.onNodeWithText(jobText(R.string.fee_explain_link)).performScrollTo().performClick()
        rule.waitForText(jobText(R.string.fee_help_missing))
        rule.waitFor { exact("1 ETH") }
        // The second account pays: it opens an ETH send to this account, which it knows as its own.
        tap("fee_from_1")
        shows("send_to", evm)
        rule.waitForText(jobText(R.string.addr_own_account, jobText(R.string.account_default, 1)))
        // 0.01 ETH is 10^16 wei, and since the balance started at 0, the assertion below sees
        // exactly what arrived.
        fill(evm, "0.01")
        confirm()
        succeeded()
        assertEquals(BigInteger.TEN.pow(16), synchronized(server.ledger) { chain("eth-sepolia").peek(evm.lowercase())!!.native })
    }
}
