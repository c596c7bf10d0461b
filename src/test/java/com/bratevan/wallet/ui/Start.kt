/*
 * Runs the app once outside a test suite. main stores the seed and picture paths in system
 * properties, runs StartRun through JUnitCore so that Robolectric hosts the activity, prints any
 * failure traces and exits with 0 or 1. StartRun starts the server with that seed on port 443,
 * launches MainActivity, waits for the first screen to show text, prints every text node in tree
 * order, and copies the window into a PNG. The server is stopped in finally, whether or not the
 * run fails.
 */
package com.bratevan.wallet.ui

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.bratevan.wallet.MainActivity
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The start (README): the backend stand-in with a seed file, then MainActivity under Robolectric, its host here,
 * created as Android creates it. Prints the first screen's text and writes its picture.
 * Arguments: the seed file, the picture file.
 */
fun main(args: Array<String>) {
    // System properties carry the arguments because JUnitCore creates StartRun itself and passes
    // it no parameters.
    System.setProperty("start.seed", args.getOrElse(0) { "stubs/server/seed.json" })
    System.setProperty("start.picture", args.getOrElse(1) { "target/start.png" })
    val result = JUnitCore.runClasses(StartRun::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class StartRun {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val server = Host.server(System.getProperty("start.seed"), 443)
        try {
            Host.devices()
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.waitUntil(30_000) { texts(compose.onRoot().fetchSemanticsNode()).isNotEmpty() }
                println("First screen:")
                texts(compose.onRoot().fetchSemanticsNode()).forEach { println("  $it") }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    var done = false
                    PixelCopy.request(activity.window, bitmap, { done = true }, Handler(Looper.getMainLooper()))
                    // PixelCopy answers through a Handler on the main looper, which under
                    // Robolectric runs only when idled, so the loop idles it until the callback
                    // sets done.
                    while (!done) ShadowLooper.idleMainLooper()
                    val file = File(System.getProperty("start.picture")).apply { parentFile?.mkdirs() }
                    // The quality value of 100 has no effect on PNG, which is lossless.
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Picture: ${file.path} (${bitmap.width}x${bitmap.height})")
                }
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Takes the node's own text first and then its children's, recursively, so parents come before
     * children.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
