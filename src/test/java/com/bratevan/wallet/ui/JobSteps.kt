/*
 * Gives the job tests a shared vocabulary as extensions on ComposeTestRule. It has finders and
 * actions keyed by test tags or string resources, polling waits that drain the main looper, and
 * longer flows that walk from Welcome through import and password to Home, or through Unlock.
 * Every wait goes through waitFor, so work the app posts to the main thread keeps running while a
 * condition is polled. Each flow expects the screen named in its doc to be showing when it is
 * called, and a wait that never comes true throws after its timeout.
 */
package com.bratevan.wallet.ui

import android.app.Application
import android.os.Looper
import androidx.annotation.StringRes
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bratevan.wallet.MainActivity
import com.bratevan.wallet.R
import org.robolectric.Shadows.shadowOf

/*
 * Shared steps of the job tests: setup that is not the job under test, driven through the screens as a user would.
 * The backend stand-in (Host.server) and the device stand-ins (Host.devices) are the test's own part.
 */

/** The phrase whose addresses stubs/server/seed.json funds, and the password the steps set. */
const val SEED_PHRASE = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
/**
 * Eight characters, the length OnboardingTest's too-short message is formatted with, so
 * setPassword passes that check.
 */
const val JOB_PASSWORD = "abcdefg1"

/**
 * Reads from the application's resources, not the activity's, so an in-app language switch does
 * not change what it returns; MeJobsTest builds a Chinese context for that case.
 */
fun jobText(@StringRes id: Int, vararg args: Any): String = ApplicationProvider.getApplicationContext<Application>().getString(id, *args)

/** Waits for [cond], letting the main looper run the app's posted work meanwhile. */
fun ComposeTestRule.waitFor(ms: Long = 30_000, cond: () -> Boolean) = waitUntil(ms) { shadowOf(Looper.getMainLooper()).idle(); cond() }
/**
 * Counts matches instead of asserting, so a missing node gives false rather than failing the test;
 * every wait condition relies on that.
 */
fun ComposeTestRule.hasTag(tag: String) = onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
/**
 * substring = true lets the text match inside a longer label, as the shortened addresses and
 * formatted counts in the tests do.
 */
fun ComposeTestRule.hasText(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
fun ComposeTestRule.waitForTag(tag: String, ms: Long = 30_000) = waitFor(ms) { hasTag(tag) }
fun ComposeTestRule.waitForText(text: String, ms: Long = 30_000) = waitFor(ms) { hasText(text) }
/** Taps the node of [tag], scrolled into view first when it sits in a scrolling list. */
fun ComposeTestRule.tapTag(tag: String) { onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick() }
fun ComposeTestRule.tapText(@StringRes id: Int) { onNodeWithText(jobText(id)).performClick() }
/**
 * Clearing first makes typing replace earlier input; this is what lets a test type a second phrase
 * into import_field.
 */
fun ComposeTestRule.typeIn(tag: String, s: String) { onNodeWithTag(tag).run { performTextClearance(); performTextInput(s) } }
/**
 * Prefers a field's editable text and falls back to a label's text pieces joined together; a node
 * with neither yields the string null, because toString is applied to a null value.
 */
fun ComposeTestRule.textOf(tag: String): String =
    onNodeWithTag(tag).fetchSemanticsNode().config.run { (getOrNull(SemanticsProperties.EditableText) ?: getOrNull(SemanticsProperties.Text)?.joinToString("")).toString() }

/** The view model of the running MainActivity (for waiting on work off the main thread, not for driving). */
val ActivityScenario<MainActivity>.vm: WalletViewModel
    get() { lateinit var v: WalletViewModel; onActivity { v = ViewModelProvider(it)[WalletViewModel::class.java] }; return v }

/** Starts MainActivity and waits until the loading spinner gives way to the first screen. */
fun ComposeTestRule.launchApp(): ActivityScenario<MainActivity> {
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    val vm = scenario.vm
    // The view model is read once and then polled; Screen.Loading is the state before the first
    // screen is chosen.
    waitFor { vm.screen != Screen.Loading }
    return scenario
}

/** On the set-password screen: enters [password] twice, sets the biometric switch (when offered) to [biometric], done. */
fun ComposeTestRule.setPassword(password: String = JOB_PASSWORD, biometric: Boolean = false) {
    typeIn("pw1", password); typeIn("pw2", password)
    // The switch is tapped only to turn it off, which assumes it starts on; OnboardingTest's
    // create sees the finger enrol without a tap. Passing true leaves the switch as it is.
    if (hasTag("bio_switch") && !biometric) tapTag("bio_switch")
    tapTag("pw_done")
}

/** Waits for Home (any of its tabs). */
fun ComposeTestRule.waitForHome(ms: Long = 30_000) = waitForTag("tab_wallet", ms)

/** Answers the password dialog of AuthGate (shown when biometric unlock is off or the request needs the password). */
fun ComposeTestRule.enterAuthPassword(password: String = JOB_PASSWORD) {
    // Waits because the dialog appears once the request needs it, which is after the tap that
    // caused it.
    waitForTag("auth_pw")
    typeIn("auth_pw", password); tapTag("auth_ok")
}

/** From Welcome: Import -> [phrase] -> password -> Home (accounts discovered from the stand-in's balances). */
fun ComposeTestRule.restoreSeedWallet(password: String = JOB_PASSWORD, phrase: String = SEED_PHRASE, biometric: Boolean = false) {
    // Works only from Welcome; on Unlock or Home this wait throws after 30 seconds.
    waitForText(jobText(R.string.welcome_import))
    tapText(R.string.welcome_import)
    typeIn("import_field", phrase)
    tapTag("import_btn")
    // pw_done is awaited rather than tapped at once, because the phrase is checked before the
    // password screen appears.
    waitForTag("pw_done")
    setPassword(password, biometric)
    // Home can take a while here: account discovery against the server's balances happens before
    // tab_wallet shows.
    waitForHome()
}

/** On Unlock: enters [password] and waits for Home. */
fun ComposeTestRule.unlockWith(password: String = JOB_PASSWORD) {
    // Assumes Unlock is already showing, since unlock_pw is typed into without a wait.
    typeIn("unlock_pw", password); tapTag("unlock_btn")
    waitForHome()
}
