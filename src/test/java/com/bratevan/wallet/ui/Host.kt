/*
 * Prepares the JVM-wide state the job tests run against before MainActivity starts. server starts
 * the stub server from a seed file, publishes its url in a system property and swaps the default
 * HTTPS socket factory so the stub's certificate is accepted. devices clears statics left by an
 * earlier test, starts the androidx.startup provider and installs the fake key store and the
 * biometric and camera stubs. Both change process-wide globals, so a test calls them before
 * launching the activity, and it must stop the server that server returns.
 */
package com.bratevan.wallet.ui

import android.app.Application
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.bratevan.stubs.device.BiometricStandIn
import com.bratevan.stubs.device.CameraStandIn
import com.bratevan.stubs.device.FakeAndroidKeyStore
import com.bratevan.stubs.server.StubServer
import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

/**
 * The host's part of a run, for the start and the job tests, and no more: the backend stand-in of stubs/server on
 * this machine (ProxyClient's setting bratevan.proxy points at it; the update host resolves here through the run's
 * hosts file, -Djdk.net.hosts.file=stubs/server/hosts, and its certificate is trusted as a device would trust it),
 * the device stand-ins of stubs/device, and androidx.startup, which Robolectric does not start by itself.
 */
object Host {
    fun server(seed: String = "stubs/server/seed.json", httpsPort: Int = 0, quoteTtlMs: Long = 120_000): StubServer {
        // The seed file is read whole and parsed before the server starts, so a missing or
        // malformed file fails here with an exception.
        val server = StubServer(JSONObject(File(seed).readText()), quoteTtlMs = quoteTtlMs).start(0, httpsPort)
        // Written after start, so it carries the url of the running instance; a later call
        // overwrites it with the newer server's.
        System.setProperty("bratevan.proxy", server.url)
        val keys = KeyStore.getInstance("PKCS12")
            .apply { File("stubs/server/stub-keys.p12").inputStream().use { load(it, StubServer.PASSWORD) } }
        // The trust manager is built from the stub's key store alone, so the JVM's usual root
        // certificates are not part of it.
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }
        // This replaces the default factory for every HttpsURLConnection opened afterwards in this
        // JVM, not only for the app's connections.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory)
        return server
    }

    fun devices(): Application {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A new process each run: the view-model factory and FileProvider cache the first run's Application and folders in statics.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Runs the androidx.startup initializers as the manifest's provider would on a device; the
        // authority is the package name plus .androidx-startup.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        FakeAndroidKeyStore.install()
        BiometricStandIn.install(app)
        CameraStandIn.install(app)
        return app
    }
}
