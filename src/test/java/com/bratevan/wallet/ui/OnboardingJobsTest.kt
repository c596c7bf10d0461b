/*
 * Drives onboarding journeys through MainActivity against a stub server built for each test from
 * the shared seed, optionally funded with TRX on chosen account indexes. The journeys are first
 * launch and relaunch, a create on a Chinese system, a restore whose account discovery crosses a
 * gap, and adding a second wallet by phrase or by a scanned key. up resets the device stubs before
 * each test. serve must start the server before launchApp, and down stops it and clears the camera
 * scene so a scanned value does not reach the next test.
 */
package com.bratevan.wallet.ui

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import com.bratevan.stubs.device.BiometricStandIn
import com.bratevan.stubs.device.CameraStandIn
import com.bratevan.stubs.server.StubServer
import com.bratevan.wallet.R
import com.bratevan.wallet.wallet.WalletService
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Start, create, restore, add another wallet and import by QR, through MainActivity. The English create, the refused phrase and the scan on the first import
 * are OnboardingTest's; here are the other paths.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricStandIn::class, CameraStandIn::class])
class OnboardingJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Set by serve; each test calls serve first, because down stops the server.
     */
    private lateinit var server: StubServer

    @Before fun up() { Host.devices() }
    @After fun down() { server.stop(); CameraStandIn.scene = null }

    /** Serves stubs/server/seed.json, plus TRX on the TRON address of each account index in [funded]. */
    private fun serve(vararg funded: Int) {
        val seed = JSONObject(File("stubs/server/seed.json").readText())
        val tron = seed.getJSONObject("accounts").getJSONObject("tron-nile")
        // Each listed index gets 1000000 under native on its derived TRON address; for example,
        // serve(2) funds only account 2.
        for (i in funded) tron.put(tronAddress(i), JSONObject().put("native", "1000000"))
        // The edited seed goes to a temp file that is deleted when the JVM exits, and Host.server
        // reads it from that path.
        server = Host.server(File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.path)
    }

    /**
     * Derives from SEED_PHRASE at the given account index and takes the TRON entry; first throws
     * if no chain has the id tron.
     */
    private fun tronAddress(account: Int) = WalletService.deriveAddresses(SEED_PHRASE, account).first { it.chain.id == "tron" }.address

    /** Home -> account sheet -> import another wallet. */
    private fun openAddWallet() {
        rule.tapTag("account_header")
        rule.waitForTag("wallet_import")
        rule.tapTag("wallet_import")
        rule.waitForTag("import_field")
    }

    @Test fun job1StartShowsWelcomeThenUnlockOnceAWalletIsStored() {
        serve()
        // use closes the scenario at the end of the block, so the second launch starts a fresh
        // activity over the same stored wallet.
        rule.launchApp().use {
            rule.onNodeWithTag("selfcheck").assertTextEquals(jobText(R.string.selfcheck_pass))
            rule.restoreSeedWallet()
        }
        // With a wallet stored, the next start opens Unlock instead of Welcome.
        rule.launchApp().use { rule.waitForTag("unlock_btn") }
    }

    /**
     * The zh-rCN qualifier sets a Simplified Chinese system locale for this test only, and that is
     * what yields a Chinese phrase and the mn_zh_note notice.
     */
    @Config(qualifiers = "zh-rCN")
    @Test fun job2CreateOnASimplifiedChineseSystemGivesAChinesePhrase() {
        serve()
        rule.launchApp().use {
            rule.tapText(R.string.welcome_create)
            for (i in 0..2) rule.tapTag("intro_$i")
            rule.onNodeWithTag("mn_zh_note").assertExists()
            rule.tapText(R.string.intro_show)
            var asked: List<String>
            // Each round reveals a phrase, checks that every character of every word is in the Han
            // script, moves on to verification and reads which slots are asked.
            while (true) {
                rule.tapTag("reveal")
                val words = (0..11).map { rule.textOf("word_$it") }
                // The words list is the failure message, so a failing run shows the whole phrase.
                assertTrue(words.toString(), words.all { w -> w.all { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN } })
                rule.tapText(R.string.backup_done)
                asked = (0..11).filter { rule.hasTag("slot_$it") }.map { words[it] }
                // Repeated asked words can't be told apart by their tiles; take another phrase.
                if (asked.toSet().size == asked.size) break
                rule.tapText(R.string.verify_regenerate)
            }
            // The tiles are tagged by word, so tapping them in the asked order fills the slots in
            // that order.
            asked.forEach { rule.tapTag("opt_$it") }
            rule.tapTag("verify_submit")
            rule.setPassword()
            rule.waitForText(jobText(R.string.created_title))
            // The created screen names all three token standards, one for each address Created
            // holds in OnboardingTest.
            for (standard in listOf("TRC20", "BEP20", "ERC20")) rule.onNodeWithText(standard).assertExists()
            rule.tapText(R.string.created_enter)
            rule.waitForHome()
        }
    }

    @Test fun job3RestoreDiscoversFundedAccountsPastAGapAndShowsTheirAddresses() {
        // Account 2 holds coins, account 1 none: the scan goes past the one-account gap and adds both.
        serve(2)
        rule.launchApp().use {
            rule.restoreSeedWallet()
            // The count is formatted with 2, for accounts 1 and 2 added beside account 0.
            rule.waitForText(jobText(R.string.accounts_found, 2))
            rule.tapText(R.string.accounts_found_view)
            // Indexes 0 to 2 must all appear, each as its shortened TRON address.
            for (i in 0..2) rule.waitForText(shortAddr(tronAddress(i)))
            // The third account's default name is formatted with 3, so names count from 1 while
            // indexes start at 0.
            rule.waitForText(jobText(R.string.account_default, 3))
        }
    }

    @Test fun job4AddAnotherWalletByPhraseRefusesADuplicate() {
        serve()
        rule.launchApp().use {
            rule.restoreSeedWallet()
            openAddWallet()
            rule.typeIn("import_field", SEED_PHRASE)
            rule.tapTag("import_btn")
            // The password is asked before the duplicate is reported, so the refusal comes after
            // the dialog.
            rule.enterAuthPassword()
            rule.waitForText(jobText(R.string.wallet_already_imported))

            val other = "legal winner thank year wave sausage worth useful legal winner thank yellow"
            // typeIn clears the refused phrase first, so only the second phrase is in the field.
            rule.typeIn("import_field", other)
            rule.tapTag("import_btn")
            rule.enterAuthPassword()
            rule.waitForHome()
            rule.tapTag("account_header")
            // wallet_default formatted with 2 names the second wallet in the sheet.
            rule.waitForText(jobText(R.string.wallet_default, 2))
            rule.waitForText(shortAddr(WalletService.deriveAddresses(other).first { it.chain.id == "tron" }.address))
            rule.onNodeWithTag("account_0").assertExists()
        }
    }

    @Test fun job5AddAWalletFromAScannedPrivateKey() {
        serve()
        val key = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318"
        rule.launchApp().use {
            rule.restoreSeedWallet()
            openAddWallet()
            // Set just before the scan, so the camera stub hands this string to the scanner.
            CameraStandIn.scene = key
            rule.tapTag("import_scan")
            // The field fills asynchronously, so textOf is polled instead of asserting at once.
            rule.waitFor { rule.textOf("import_field") == key }
            // The lead text shows the field is read as a private key rather than a phrase.
            rule.onNodeWithText(jobText(R.string.wallet_import_key_lead)).assertExists()
            rule.tapTag("import_btn")
            rule.enterAuthPassword()
            rule.waitForHome()
            rule.tapTag("account_header")
            rule.waitForText(jobText(R.string.wallet_kind_private_key))
            // The wallet is listed with the TRON address that keyAddresses derives from the
            // scanned key.
            rule.waitForText(shortAddr(WalletService.keyAddresses(key).first { it.chain.id == "tron" }.address))
        }
    }
}
