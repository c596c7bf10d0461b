/*
 * Checks view model rules directly, without UI: password checks on SetPassword, detection of a
 * recently sent identical transfer, and which fee-route switches Confirm accepts. Each job builds
 * the view model as the app does and waits until it leaves Loading, pumping the Robolectric main
 * looper, because the first screen is chosen only after construction returns.
 */
package com.bratevan.wallet.ui

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SignedTx
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.AppLock
import java.math.BigInteger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val phrase = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
    private val from = "TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t"
    private val to = "TLa2f6VPqDgRE67v1736s7bJ8Ray5wYjU7"
    private val home = Screen.Home(emptyList())

    /** The view model as the app creates it, once its first screen is chosen. */
    private fun started(): WalletViewModel =
        WalletViewModel(app).also { vm -> waitFor { vm.screen != Screen.Loading } }

    /**
     * Idles the main looper on each round so that posted work runs, and fails after 30 s of real
     * time instead of hanging.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun submitEnforcesThePasswordRulesThenCreatesTheWallet() {
        val vm = started()
        val s = Screen.SetPassword(phrase, AfterPassword.CREATED)
        vm.goTo(s)
        // Checks come in this order: length first (the minimum is 8, so the 4-character abc1
        // fails), then the mix (eight letters fail while abcdefg1 passes), then equality with the
        // confirmation.
        assertEquals(Txt.t(R.string.pw_too_short, 8), vm.submitPassword(s, "abc1", "abc1", false))
        assertEquals(Txt.t(R.string.pw_need_mix), vm.submitPassword(s, "abcdefgh", "abcdefgh", false))
        assertEquals(Txt.t(R.string.pw_mismatch), vm.submitPassword(s, "abcdefg1", "abcdefg2", false))
        // Refused passwords leave the very same screen instance in place.
        assertSame(s, vm.screen)
        // A null result means the password was accepted; creation then runs until the screen
        // leaves Loading and shows three addresses.
        assertNull(vm.submitPassword(s, "abcdefg1", "abcdefg1", false))
        waitFor { vm.screen !is Screen.Loading }
        assertEquals(3, (vm.screen as Screen.Created).addresses.size)
        // The accepted password is the one AppLock then verifies.
        assertTrue(AppLock(app).verify("abcdefg1"))
    }

    @Test
    fun aSameTransferSentRecentlyIsADuplicate() {
        val vm = started()
        val tx = PreparedTx(TronAdapter, TxKind.USDT, from, to, BigInteger.TEN, BigInteger.ZERO, BigInteger.ZERO)
        // With nothing stored there is no match; once addUnsent records the same transfer it is a
        // duplicate, while the same transfer with another amount is not.
        assertFalse(vm.isRecentDuplicate(tx, 0))
        vm.sentStore.addUnsent(tx, SignedTx("00", "a1"))
        assertTrue(vm.isRecentDuplicate(tx, 0))
        assertFalse(vm.isRecentDuplicate(tx.copy(amount = BigInteger.ONE), 0))
    }

    @Test
    fun confirmSwitchesOnlyToPayableFeeRoutes() {
        val vm = started()
        val tx = PreparedTx(TronAdapter, TxKind.USDT, from, to, BigInteger.TEN, BigInteger.TEN, BigInteger.TEN)
        val bare = Screen.Confirm(home, tx, nativeOk = false)
        // Without a sponsor quote and with nativeOk false, Confirm is not payable, so both
        // switches are ignored and the screen stays the identical object.
        assertFalse(bare.payable)
        vm.goTo(bare)
        vm.setPayWithUsdt(bare, true)
        vm.setPayRent(bare)
        assertSame(bare, vm.screen)
        val quote = FeeQuote(JSONObject().put("total", "1500000"))
        // A sponsor quote with a total of 1,500,000 makes the same screen payable.
        val c = bare.copy(sponsor = quote)
        assertTrue(c.payable)
        vm.goTo(c)
        // Switching USDT off when it is already off keeps the identical instance, while switching
        // it on installs a copy with useSponsor true.
        vm.setPayWithUsdt(c, false)
        assertSame(c, vm.screen)
        vm.setPayWithUsdt(c, true)
        assertEquals(c.copy(useSponsor = true), vm.screen)
    }
}
