/*
 * Runs whole USDT sends through MainActivity against the stub server, where a sponsor pays the
 * network fee and is repaid in USDT, or in TRX for rented energy, and then checks balances in the
 * server's ledger. Each job restores the seed wallet in up(), fills Send, picks a fee route on
 * Confirm, enters the password and waits for the success title. The accounts of sender, recipient
 * and fee address are read afterwards under the ledger's lock. Confirm's fee rows are read through
 * send's onConfirm hook, because they can only be read while Confirm is on screen.
 */
package com.bratevan.wallet.ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.test.core.app.ActivityScenario
import com.bratevan.stubs.device.BiometricStandIn
import com.bratevan.stubs.device.CameraStandIn
import com.bratevan.stubs.server.StubServer
import com.bratevan.wallet.MainActivity
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.TxCodec
import java.math.BigInteger
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** USDT sends whose fee the backend's sponsor takes in USDT, or in TRX for rented energy. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricStandIn::class, CameraStandIn::class])
class SponsorJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The server and devices are prepared before the activity is launched, and the wallet is then
     * restored through the launched UI; every job gets a fresh server and activity.
     */
    @Before fun up() {
        server = Host.server()
        Host.devices()
        scenario = rule.launchApp()
        rule.restoreSeedWallet()
    }

    @After fun down() { scenario.close(); server.stop() }

    /**
     * Reads are locked on the ledger because the server keeps sealing blocks and changing accounts
     * while the app runs; getValue throws if the network name is not in the ledger.
     */
    private fun account(net: String, address: String) = synchronized(server.ledger) { server.ledger.chains.getValue(net).account(address) }
    private fun usdt(net: String, address: String) = account(net, address).usdt

    /** The USDT amount in base units that Confirm's row [label] shows (a row's label and value are sibling texts). */
    private fun usdtRow(label: Int, decimals: Int): BigInteger {
        val texts = rule.onNodeWithText(jobText(label)).onParent().onChildren().fetchSemanticsNodes()
            .map { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("").orEmpty() }
        // The value is the sibling text node right after the label, so this relies on each label
        // being followed by its value; for example, a label followed by "0.5 USDT" yields 500000
        // at 6 decimals.
        val value = texts[texts.indexOf(jobText(label)) + 1]
        // A value that parseUnits cannot read gives null, and the !! then fails the job.
        return TxCodec.parseUnits(value.removeSuffix(" USDT"), decimals)!!
    }

    /** Confirm's USDT fee details: the service fee, the network fee included, the total fee. */
    private fun feeDetails(decimals: Int) =
        listOf(R.string.sponsor_service_fee, R.string.sponsor_network_included, R.string.sponsor_total).map { usdtRow(it, decimals) }

    /** Confirm's fee details [shown] add up to [fee], the fee the sponsor took, and both parts are positive. */
    private fun assertShowsFee(shown: List<BigInteger>, fee: BigInteger) {
        // The service fee plus the included network fee must equal the fee the ledger shows, and
        // the total row must equal that same fee; for example, 1.2 + 0.3 shown against a fee of
        // 1.5 taken.
        assertEquals(listOf(fee, fee), listOf(shown[0] + shown[1], shown[2]))
        assertEquals(listOf(1, 1), listOf(shown[0].signum(), shown[1].signum()))
    }

    /**
     * Sends [amount] USDT of [chain] to [to], the fee paid by [route] (a pay option of Confirm), and follows it to confirmed;
     * [onConfirm] reads Confirm once the route is chosen.
     */
    private fun send(chain: String, to: String, amount: String, route: String, onConfirm: () -> Unit = {}) {
        rule.waitForTag("balance_${chain}_usdt")
        rule.tapTag("send_${chain}_usdt")
        rule.typeIn("send_to", to)
        rule.typeIn("send_amount", amount)
        rule.tapTag("send_next")
        // The route's tag exists only once Confirm has loaded its pay options.
        rule.waitForTag(route)
        rule.tapTag(route)
        // onConfirm runs after the route is tapped, so the rows it reads belong to that route.
        onConfirm()
        rule.tapTag("confirm_send")
        rule.enterAuthPassword()
        rule.waitForTag("result_title")
        // The status is polled every 4 s on the main looper's clock, while the stand-in seals a block every 3 s of real time.
        rule.waitFor(60_000) {
            Thread.sleep(200)
            // Each round sleeps 200 ms and advances the looper clock by 1 s, so the 4 s status
            // poll fires roughly every 0.8 s of real time, more often than blocks are sealed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // runCatching turns a failed assertion into false, so the wait keeps going until the
            // title reads success or 60 s pass.
            runCatching { rule.onNodeWithTag("result_title").assertTextEquals(jobText(R.string.result_success)) }.isSuccess
        }
    }

    @Test fun job14Bep20UsdtWithTheFeeInUsdt() {
        val from = "0x9858effd232b4033e47d90003d41ec34ecaeda94"
        val to = "0x2222222222222222222222222222222222222222"
        val fees = "0xde808cd01582270ec32a8a8462c92b85000ea754"
        val bnb = account("bsc-testnet", from).native
        lateinit var shown: List<BigInteger>
        send("bsc", to, "5", "pay_usdt") { shown = feeDetails(18) }
        // 5 USDT at BSC's 18 decimals is 5·10^18 base units.
        val five = BigInteger.TEN.pow(18) * BigInteger.valueOf(5)
        assertEquals(five, usdt("bsc-testnet", to))
        val fee = usdt("bsc-testnet", fees)
        // The sender started at 10^20 (100 USDT) and lost the amount plus the fee, and the fee
        // address's whole USDT balance is taken as that fee.
        assertEquals(BigInteger.TEN.pow(20) - five - fee, usdt("bsc-testnet", from))
        assertShowsFee(shown, fee)
        // The sender's BNB is unchanged, so no native gas was paid by it.
        assertEquals(bnb, account("bsc-testnet", from).native)
    }

    @Test fun job15Trc20UsdtWithTheFeeInUsdt() {
        val from = "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH"
        val to = "TLa2f6VPqDgRE67v1736s7bJ8Ray5wYjU7"
        val fees = "TYzA7gcQeKKk14CRfPEDtVcsRiEVv44AdJ"
        val trx = account("tron-nile", from).native
        lateinit var shown: List<BigInteger>
        var activation = false
        send("tron", to, "5", "pay_usdt") { shown = feeDetails(6); activation = rule.hasText(jobText(R.string.tron_sponsor_activate)) }
        assertEquals(BigInteger.valueOf(5_000_000), usdt("tron-nile", to))
        // The TRON fee address already held 1,000,000 base units (1 USDT), so only the excess is
        // the fee.
        val fee = usdt("tron-nile", fees) - BigInteger.valueOf(1_000_000)
        // 95,000,000 is the sender's 100 USDT less the 5 sent, at 6 decimals.
        assertEquals(BigInteger.valueOf(95_000_000) - fee, usdt("tron-nile", from))
        assertShowsFee(shown, fee)
        // The recipient was new: Confirm said the fee activates it, and the sponsor did.
        assertTrue(activation && account("tron-nile", to).activated)
        // The sender's TRX is unchanged on the USDT route.
        assertEquals(trx, account("tron-nile", from).native)
    }

    @Test fun job16Trc20UsdtPayingTrxForRentedEnergy() {
        val from = "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH"
        val to = "TLa2f6VPqDgRE67v1736s7bJ8Ray5wYjU7"
        val fees = "TYzA7gcQeKKk14CRfPEDtVcsRiEVv44AdJ"
        send("tron", to, "5", "pay_rent")
        assertEquals(BigInteger.valueOf(5_000_000), usdt("tron-nile", to))
        // The USDT balances move by the amount alone, since this route takes no USDT fee.
        assertEquals(BigInteger.valueOf(95_000_000), usdt("tron-nile", from))
        // The fee address held 1,000,000 sun of TRX before, so its increase is the rent, which
        // must be positive.
        val rent = account("tron-nile", fees).native - BigInteger.valueOf(1_000_000)
        assertEquals(1, rent.signum())
        // The sender paid the rent in TRX (and any bandwidth its transfer burned).
        assertTrue(account("tron-nile", from).native <= BigInteger.valueOf(500_000_000) - rent)
    }
}
