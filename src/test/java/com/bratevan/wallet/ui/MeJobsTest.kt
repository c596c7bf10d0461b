/*
 * Runs two long user journeys from the Me tab under Robolectric, with the biometric, camera and
 * APK-reader stubs as shadows. One views the recovery phrase, opens the legal pages, cycles
 * through theme and language and wipes the wallet. The other seeds a forced update and follows it
 * from a blocked send through download, verification and the install permission. Each test calls
 * open, which starts a fresh stub server, resets the device stubs, launches MainActivity and
 * restores the seed wallet; down then closes the activity before stopping the server.
 */
package com.bratevan.wallet.ui

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.provider.Settings
import android.view.WindowManager
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bratevan.stubs.device.ApkReaderStandIn
import com.bratevan.stubs.device.BiometricStandIn
import com.bratevan.stubs.device.CameraStandIn
import com.bratevan.stubs.server.StubServer
import com.bratevan.wallet.MainActivity
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.ThemeMode
import java.io.File
import java.security.KeyStore
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Me tab's actions, and the update check, download and install. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricStandIn::class, CameraStandIn::class, ApkReaderStandIn::class])
class MeJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The test application context; chinese builds its localized copy from this context's
     * configuration.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Assigned in open; every test must call open, because down reads both fields.
     */
    private lateinit var server: StubServer
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * The server starts first, so the proxy property and HTTPS trust are in place before the
     * activity and its view model read them.
     */
    private fun open(seed: String = "stubs/server/seed.json", httpsPort: Int = 0) {
        server = Host.server(seed, httpsPort)
        Host.devices()
        scenario = rule.launchApp()
        rule.restoreSeedWallet()
    }

    @After fun down() { scenario.close(); server.stop() }

    /**
     * Two taps: the row opens a chooser whose options are tagged choice_ plus the value, for
     * example choice_DARK.
     */
    private fun pick(row: String, choice: String) { rule.tapTag(row); rule.tapTag("choice_$choice") }
    /**
     * Reads a string in Simplified Chinese without changing the app's configuration, so the test
     * can wait for text after the in-app language switch.
     */
    private fun chinese(id: Int) =
        app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale.SIMPLIFIED_CHINESE) }).getString(id)

    @Test fun job19PhraseLegalPagesThemeLanguageAndWipe() {
        open()
        rule.tapTag("tab_me")
        rule.tapTag("me_view_mnemonic")
        rule.enterAuthPassword()
        rule.waitForText("about")
        // The phrase is the eleven abandon words plus about, so waiting for about shows it is on
        // screen, and the count checks the other eleven.
        assertEquals(11, rule.onAllNodesWithText("abandon").fetchSemanticsNodes().size)
        // The window is secure: the phrase stays out of screenshots and the recent-apps picture.
        scenario.onActivity { assertTrue(it.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0) }
        rule.tapText(R.string.done)

        // Each legal page is checked by its title, and back returns to Me for the next row.
        for ((row, title) in listOf("me_terms" to R.string.legal_terms, "me_privacy" to R.string.legal_privacy)) {
            rule.tapTag(row)
            rule.onNodeWithTag("legal_title").assertTextEquals(jobText(title))
            rule.tapTag("back")
        }

        for (mode in listOf("DARK", "LIGHT", "SYSTEM")) {
            pick("me_theme", mode)
            // Each mode string is both the choice tag suffix and a ThemeMode entry name, whose
            // label the row must then show; valueOf throws if the two differ.
            rule.onNodeWithTag("me_theme").assert(hasText(jobText(ThemeMode.valueOf(mode).label)))
        }

        // A language is applied by recreating the activity.
        pick("me_language", "zh-CN")
        // The expected text is looked up in a Chinese configuration, because the recreated
        // activity shows its labels in that language.
        rule.waitFor { rule.hasText(chinese(R.string.me_remove_wallet)) }
        pick("me_language", "en")
        // Switching back to en before the wipe makes the later English lookups match again.
        rule.waitForText(jobText(R.string.me_remove_wallet))

        rule.tapTag("me_remove_wallet")
        rule.tapTag("wipe_confirm")
        // The wipe is complete once Welcome's Import label shows.
        rule.waitForText(jobText(R.string.welcome_import))
    }

    @Test fun job20ForcedUpdateBlocksSendingThenDownloadsVerifiesAndInstalls() {
        val seed = JSONObject(File("stubs/server/seed.json").readText())
        // The seed is copied with minVersionCode raised to 2 and served from a temp file, which
        // makes the update one the app must take.
        seed.getJSONObject("update").put("minVersionCode", 2)
        // HTTPS is fixed at 443, the standard HTTPS port, so update URLs need no port to reach
        // this server.
        open(tmp.newFile().apply { writeText(seed.toString()) }.path, 443)
        // Installed as signed by the key the update host signs its APKs with.
        val keys = KeyStore.getInstance("PKCS12").apply { File("stubs/server/stub-keys.p12").inputStream().use { load(it, StubServer.PASSWORD) } }
        ApkReaderStandIn.install(app, keys.getCertificate("apk"))
        // The launch check finds the forced update and opens its dialog.
        rule.waitForText(jobText(R.string.update_forced_note))
        // Later closes the dialog; the update still blocks sending, and the next steps show where.
        rule.tapText(R.string.update_later)
        rule.tapTag("send_tron_usdt")
        rule.typeIn("send_to", "TLa2f6VPqDgRE67v1736s7bJ8Ray5wYjU7")
        rule.typeIn("send_amount", "1")
        // Reaching send_next with a recipient and an amount is what brings up
        // send_update_required.
        rule.tapTag("send_next")
        rule.waitForText(jobText(R.string.send_update_required))
        rule.tapTag("back")

        // The manual check from Me; the download reports its progress, then is verified.
        val vm = scenario.vm
        var done = 0L
        // The observer runs on every snapshot write and keeps the largest done of any Downloading
        // phase, so afterwards done holds the furthest progress reported.
        val watch = Snapshot.registerGlobalWriteObserver { (vm.updatePhase as? WalletViewModel.UpdatePhase.Downloading)?.let { done = maxOf(done, it.done) } }
        rule.tapTag("tab_me")
        rule.tapTag("me_update_check")
        rule.waitForTag("update_download")
        rule.tapTag("update_download")
        rule.waitForText(jobText(R.string.update_verified))
        // Disposed before asserting, so no later write changes done.
        watch.dispose()
        // done equals the update's size only if a Downloading phase reported the full size before
        // verification.
        assertEquals(vm.update!!.size, done)

        // Installing needs the permission first; once given, the downloaded file is offered to the installer.
        rule.tapTag("update_install")
        // Robolectric records started activities instead of running them; the first is the
        // settings page for the install-from-unknown-sources permission.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Granting the permission does not refresh the open dialog, so it is closed with Later and
        // the check is run again to offer Install.
        rule.tapText(R.string.update_later)
        rule.tapTag("me_update_check")
        rule.waitForTag("update_install")
        rule.tapTag("update_install")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The installer intent must carry the APK MIME type for the system installer to accept the
        // file.
        assertEquals("application/vnd.android.package-archive", install.type)
    }
}
