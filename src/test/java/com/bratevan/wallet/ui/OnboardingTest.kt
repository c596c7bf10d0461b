/*
 * Walks the create and import paths as a user would, using local helpers instead of JobSteps, and
 * checks both the screens and the view model's screen state after the steps. Before every test,
 * start resets the device stubs and launches MainActivity, keeping the activity's WalletViewModel
 * in vm, and stop closes the scenario afterwards. No stub server is started here, and the window
 * size is fixed by the w411dp-h891dp qualifier.
 */
package com.bratevan.wallet.ui

import android.app.Application
import android.os.Looper
import androidx.annotation.StringRes
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bratevan.stubs.device.CameraStandIn
import com.bratevan.wallet.MainActivity
import com.bratevan.wallet.R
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

/** The onboarding and unlock screens as MainActivity shows them, driven as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OnboardingTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The same words as SEED_PHRASE; here the phrase is only scanned, and the test goes no further
     * than the password screen.
     */
    private val phrase = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var vm: WalletViewModel

    @Before
    fun start() {
        Host.devices()
        launch()
    }

    @After
    fun stop() = scenario.close()

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // onActivity runs synchronously, so vm is set before waitFor starts polling it.
        scenario.onActivity { vm = ViewModelProvider(it)[WalletViewModel::class.java] }
        waitFor { vm.screen != Screen.Loading }
    }

    /** Waits for work the view model runs off the main thread, letting the main looper run meanwhile. */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    private fun tap(@StringRes id: Int) = rule.onNodeWithText(app.getString(id)).performClick()
    private fun tapTag(tag: String) = rule.onNodeWithTag(tag).performClick()
    private fun type(tag: String, s: String) = rule.onNodeWithTag(tag).run { performTextClearance(); performTextInput(s) }
    private fun shows(@StringRes id: Int, vararg args: Any) = rule.onNodeWithText(app.getString(id, *args)).assertExists()
    /**
     * Only the Text property is read, unlike textOf in JobSteps, so this suits labels such as
     * word_0; config[...] throws if the node has no text.
     */
    private fun text(tag: String) = rule.onNodeWithTag(tag).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString("") { it.text }
    private fun has(tag: String) = rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    /** Reveals and reads the shown phrase, goes on, and returns the asked positions with their words. */
    private fun backUp(): List<Pair<Int, String>> {
        tapTag("reveal")
        val words = (0..11).map { text("word_$it") }
        tap(R.string.backup_done)
        // Returns each asked slot with the word shown there; for example, if slots 3 and 7 are
        // asked, the result is (3, words[3]) and (7, words[7]).
        return (0..11).filter { has("slot_$it") }.map { it to words[it] }
    }

    @Test
    fun createRefusesAWrongWordAndAWeakOrMismatchedPassword() {
        assertEquals(Screen.Welcome, vm.screen)
        tap(R.string.welcome_create)
        for (i in 0..2) tapTag("intro_$i")
        tap(R.string.intro_show)
        var asked = backUp()
        // A phrase whose asked words repeat can't be told apart by the option tiles; take another.
        while (asked.map { it.second }.toSet().size < asked.size) { tap(R.string.verify_regenerate); asked = backUp() }

        // The asked words in the wrong order are refused.
        (asked.drop(1) + asked.first()).forEach { tapTag("opt_${it.second}") }
        tapTag("verify_submit")
        rule.onNodeWithTag("verify_error").assertExists()
        // The refusal keeps the user on verification, with the error shown.
        assertTrue(vm.screen is Screen.VerifyMnemonic)
        // Tapping the first slot clears the picks; the right order passes.
        tapTag("slot_${asked.first().first}")
        asked.forEach { tapTag("opt_${it.second}") }
        tapTag("verify_submit")

        // Four characters are refused with pw_too_short formatted with 8.
        type("pw1", "abc1"); type("pw2", "abc1"); tapTag("pw_done")
        shows(R.string.pw_too_short, 8)
        // Both have eight characters but differ in the last one, so the length passes and the
        // match check fails.
        type("pw1", "abcdefg1"); type("pw2", "abcdefg2"); tapTag("pw_done")
        shows(R.string.pw_mismatch)
        assertTrue(vm.screen is Screen.SetPassword)
        // A good password creates the wallet; the biometric switch is on, so the finger enrols.
        type("pw2", "abcdefg1"); tapTag("pw_done")
        waitFor { vm.screen is Screen.Created }
        // Three addresses, matching the three token standards OnboardingJobsTest finds on the
        // created screen.
        assertEquals(3, (vm.screen as Screen.Created).addresses.size)
        // Enrolment finishes after Created appears, so biometricEnabled is polled separately.
        waitFor { vm.biometricEnabled }
        tap(R.string.created_enter)
        assertTrue(vm.screen is Screen.Home)
    }

    @Test
    fun importRefusesAnInvalidPhraseAndTakesAScannedOne() {
        tap(R.string.welcome_import)
        // Three real words are still not a full phrase, so the input is refused and the screen
        // stays on Import.
        type("import_field", "abandon ability able")
        tapTag("import_btn")
        shows(R.string.err_import_invalid)
        assertEquals(Screen.Import, vm.screen)

        // The camera sees a QR code of a valid phrase: the scan fills the field.
        CameraStandIn.scene = phrase
        tapTag("import_scan")
        // waitForIdle lets the scan result reach the field before its text is asserted.
        rule.waitForIdle()
        rule.onNodeWithTag("import_field").assertTextEquals(phrase)
        tapTag("import_btn")
        // Comparing with SetPassword(phrase, HOME) checks both that the scanned phrase is carried
        // to the password step and that Home comes after it.
        assertEquals(Screen.SetPassword(phrase, AfterPassword.HOME), vm.screen)
    }
}
