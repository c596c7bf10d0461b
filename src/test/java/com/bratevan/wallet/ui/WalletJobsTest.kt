/*
 * WalletJobsBase prepares each job. open() edits the seed ledger (ETH for the second account's
 * address, then any caller changes), writes it to a temp file, starts the server on it, launches
 * MainActivity and restores the seed wallet, and stop() tears both down. Its helpers read and tap
 * tagged nodes, advance the main looper clock, and walk through Send and Confirm. WalletJobsTest
 * then covers balances, the total with hiding and refresh, the receive card, payment QR scans, and
 * history that merges on-chain and device-only sends, reading the ledger under its lock wherever
 * the server may change it.
 */
package com.bratevan.wallet.ui

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bratevan.stubs.device.BiometricStandIn
import com.bratevan.stubs.device.CameraStandIn
import com.bratevan.stubs.server.StubServer
import com.bratevan.wallet.MainActivity
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.EthereumAdapter
import com.bratevan.wallet.wallet.WalletService
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The restored seed wallet of the job tests below and in SendJobsTest: stubs/server/seed.json, plus a second account
 * holding ETH (so restoring discovers it), changed further by [open]'s callers.
 */
@Config(shadows = [BiometricStandIn::class, CameraStandIn::class])
abstract class WalletJobsBase {
    @get:Rule val rule = createEmptyComposeRule()
    protected lateinit var server: StubServer
    protected lateinit var scenario: ActivityScenario<MainActivity>
    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected val tron = "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH"
    protected val evm = "0x9858EfFD232B4033E47d90003D41EC34EcaEda94"
    /** The EVM address of the second account. */
    protected val evm1 = WalletService.deriveAddresses(SEED_PHRASE, 1).first { it.chain.id == EthereumAdapter.id }.address

    protected fun open(quoteTtlMs: Long = 120_000, change: (JSONObject) -> Unit = {}) {
        val seed = JSONObject(File("stubs/server/seed.json").readText())
        // The amount is 10^18 wei, which is 1 ETH.
        seed.getJSONObject("accounts").getJSONObject("eth-sepolia").put(evm1, JSONObject().put("native", "1000000000000000000"))
        // change receives the whole accounts object after the ETH entry is added, so it can alter
        // or override that entry too.
        change(seed.getJSONObject("accounts"))
        // The edited seed goes to a temp file that is deleted when the JVM exits, so the seed file
        // read above is never written.
        val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        server = Host.server(file.path, quoteTtlMs = quoteTtlMs)
        Host.devices()
        scenario = rule.launchApp()
        rule.restoreSeedWallet()
    }

    @After fun stop() { scenario.close(); server.stop() }

    /**
     * Joins all text parts of the tagged node; indexing the config throws if the node carries no
     * text.
     */
    protected fun text(tag: String) = rule.onNodeWithTag(tag).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString("") { it.text }
    /**
     * Retries until the node's text equals the given text exactly; runCatching turns each failed
     * assertion into false.
     */
    protected fun shows(tag: String, text: String) = rule.waitFor { runCatching { rule.onNodeWithTag(tag).assertTextEquals(text) }.isSuccess }
    /** Taps [tag], scrolling it into view first where it sits in a scrolled page. */
    protected fun tap(tag: String) { rule.onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick() }
    /**
     * Advances only the main looper's clock and runs the tasks that fall due, while real time does
     * not pass.
     */
    protected fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    protected fun chain(net: String) = server.ledger.chains.getValue(net)
    /**
     * True when at least one node's text equals the given text.
     */
    protected fun exact(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [cond] while the app's clock runs (5 s of it to 1 s of the stand-in's, whose blocks come every 3 s). */
    protected fun follow(cond: () -> Boolean) = rule.waitFor(60_000) { Thread.sleep(200); later(1); cond() }

    /** On Send: fills the recipient and amount and goes on to Confirm. */
    protected fun fill(to: String, amount: String) {
        rule.typeIn("send_to", to)
        rule.typeIn("send_amount", amount)
        tap("send_next")
        // Confirm counts as reached once confirm_send exists, so a refusal on Send makes this wait
        // time out.
        rule.waitForTag("confirm_send")
    }

    /** On Confirm: sends with the password and waits for the result screen. */
    protected fun confirm() {
        tap("confirm_send")
        rule.typeIn("auth_pw", JOB_PASSWORD)
        tap("auth_ok")
        rule.waitForTag("result_title")
    }
}

/** Balances, receive, pay from a payment QR, and history, on the restored seed wallet, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest : WalletJobsBase() {
    /**
     * The ledger is locked while it is changed; 25,000,000 base units is 25 USDT at 6 decimals.
     */
    private fun fundTron(usdt: Long) = synchronized(server.ledger) { chain("tron-nile").account(tron).usdt += BigInteger.valueOf(usdt) }

    @Test fun balancesPerChainWithTheTotalHiddenOrRefreshed() {
        open()
        // Each chain shows 100 USDT, and the native balances are 500 TRX, 2 BNB and 1 ETH.
        for ((tag, v) in listOf("tron" to "500", "bsc" to "2", "ethereum" to "1")) {
            shows("balance_${tag}_usdt", "100")
            shows("balance_${tag}_native", v)
        }
        // Native coins are not valued on the test networks, so the total is the USDT.
        shows("total_value", "300.00 USDT")
        tap("hide_balance")
        // Hiding masks the total and each balance with fixed runs of bullets.
        shows("total_value", "••••••")
        shows("balance_tron_usdt", "••••")
        // A second tap shows the balances again before the refresh checks.
        tap("hide_balance")

        // The refresh button reads what the chain holds now.
        fundTron(25_000_000)
        later(4)
        tap("refresh")
        // 100 + 25 gives 125 USDT on TRON, and the total rises from 300 to 325.
        shows("balance_tron_usdt", "125")
        shows("total_value", "325.00 USDT")
        // While the wallet is on screen, balances are polled.
        fundTron(5_000_000)
        // No refresh tap this time: 40 s of app time lets the poll pick up the extra 5, giving
        // 130.
        later(40)
        shows("balance_tron_usdt", "130")
    }

    @Test fun receiveShowsTheAddressCardToCopySaveAndShare() {
        open()
        tap("receive_tron_usdt")
        shows("receive_address", tron)
        rule.onNodeWithTag("receive_card").assertExists()
        tap("receive_copy")
        // The clip's first item must be the plain address.
        assertEquals(tron, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        rule.waitForText(jobText(R.string.copied))
        tap("receive_save")
        rule.waitForText(jobText(R.string.receive_saved))
        tap("receive_share")
        // Share starts a chooser that wraps a PNG share whose text contains the address.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(tron))
    }

    @Test fun aScannedPaymentQrOpensTheSendOfItsChainAndToken() {
        open()
        val to = "TLa2f6VPqDgRE67v1736s7bJ8Ray5wYjU7"
        // A TRON link may pay USDT or TRX: the user picks one.
        CameraStandIn.scene = "tron:$to?amount=1"
        tap("home_scan")
        // Waiting on the TRX option makes sure the pick list is up before USDT is chosen.
        rule.waitForTag("scan_pick_tron_native")
        tap("scan_pick_tron_usdt")
        shows("send_to", to)
        // The TRC20 label shows that the USDT send opened on TRON.
        assertTrue(rule.hasText("TRC20"))
        tap("back")
        // A token transfer link on Ethereum opens the USDT send straight away.
        val evmTo = "0x1111111111111111111111111111111111111111"
        // The link names the USDT contract, the chain id after @ and a transfer with an address
        // and a uint256 amount, so no pick list is needed.
        CameraStandIn.scene = "ethereum:${EthereumAdapter.network.usdtContract}@11155111/transfer?address=$evmTo&uint256=1000000"
        tap("home_scan")
        shows("send_to", evmTo)
        assertTrue(rule.hasText("ERC20"))
        tap("back")
        // A link for another chain is refused.
        CameraStandIn.scene = "ethereum:$evmTo@56"
        tap("home_scan")
        rule.waitForText(jobText(R.string.home_scan_network))
    }

    @Test fun historyMergesChainAndLocalSendsAndSettlesAnUncertainOne() {
        open()
        // A TRX send that lands on chain.
        rule.waitForTag("balance_tron_native")
        tap("send_tron_native")
        fill("TLa2f6VPqDgRE67v1736s7bJ8Ray5wYjU7", "1")
        confirm()
        val sentId = text("result_hash")
        follow { synchronized(server.ledger) { chain("tron-nile").txs[sentId]?.block != null } }
        tap("result_home")
        // An ETH send whose broadcast gets no answer: the device keeps it as uncertain.
        val dead = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // The daemon thread cannot keep the JVM alive, and runCatching swallows the error raised
        // when the socket is closed.
        thread(isDaemon = true) { while (!dead.isClosed) runCatching { dead.accept().close() } }
        tap("send_ethereum_native")
        fill("0x3333333333333333333333333333333333333333", "0.01")
        // The proxy property is pointed at the dead socket only after fill, so only the steps from
        // Confirm onward go there.
        System.setProperty("bratevan.proxy", "http://127.0.0.1:${dead.localPort}")
        confirm()
        rule.waitForText(jobText(R.string.result_uncertain_lead))
        val outId = text("result_hash")
        // The proxy is pointed back at the server before the socket closes, so later requests
        // succeed.
        System.setProperty("bratevan.proxy", server.url)
        dead.close()
        tap("result_home")

        // History: the send from the chain and the one only the device knows, pending; the filter keeps one chain.
        tap("tab_history")
        // History must list both the mined TRX send and the ETH send that only the device knows.
        rule.waitFor { rule.hasTag("history_$sentId") && rule.hasTag("history_$outId") }
        assertTrue(rule.hasText(jobText(R.string.status_pending)))
        // The ERC20 filter hides the TRON send and keeps the ETH one.
        tap("filter_ERC20")
        rule.waitFor { !rule.hasTag("history_$sentId") && rule.hasTag("history_$outId") }
        tap("filter_" + jobText(R.string.filter_all))
        // Details with the live status and the explorer link.
        tap("history_$sentId")
        shows("detail_status", jobText(R.string.status_success))
        tap("detail_explorer")
        // The explorer link ends with the transaction id.
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.endsWith(sentId))
        tap("back")

        // The next send on that chain sends the uncertain one again first; it lands and is pending no more.
        tap("tab_wallet")
        tap("send_ethereum_native")
        fill("0x3333333333333333333333333333333333333333", "0.02")
        // Only fill is done, never confirm; the job waits for outId itself to reach a block.
        follow { synchronized(server.ledger) { chain("eth-sepolia").txs[outId]?.block != null } }
        tap("back")
        // Two backs leave Confirm and then Send.
        tap("back")
        tap("tab_history")
        rule.waitForTag("history_$outId")
        // Once the resent transaction is in a block, no history entry reads pending.
        rule.waitFor { !rule.hasText(jobText(R.string.status_pending)) }
    }
}
