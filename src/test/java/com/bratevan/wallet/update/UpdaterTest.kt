package com.bratevan.wallet.update

import androidx.core.content.FileProvider
import org.robolectric.util.ReflectionHelpers
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.test.core.app.ApplicationProvider
import com.bratevan.wallet.update.UpdateException.Reason
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo

/** Manifest to checked download against a local HTTPS server (self-signed key made by keytool). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdaterTest {
    @get:Rule val tmp = TemporaryFolder()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Maps a request path to its body; unknown paths get a 404.
     */
    private val files = HashMap<String, ByteArray>()
    /**
     * Saved before serve() replaces it, so that stop() can restore the JVM-wide default.
     */
    private val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private lateinit var server: HttpsServer

    /**
     * Builds a SigningInfo whose only signature is the bytes of name, so signers compare by that
     * text.
     */
    private fun signedBy(name: String) = SigningInfo().also {
        Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(name.toByteArray())))
    }

    @Before fun serve() {
        // FileProvider caches its roots in a static that outlives an earlier test's folders.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
        val keys = File(tmp.root, "keys.p12")
        val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", keys.path,
            "-storetype", "PKCS12", "-storepass", "secret", "-alias", "k", "-keyalg", "EC", "-dname", "CN=127.0.0.1",
            "-ext", "SAN=ip:127.0.0.1", "-validity", "2").redirectErrorStream(true).start()
        val out = keytool.inputStream.readBytes().decodeToString()
        // On a non-zero exit, keytool's merged output becomes the failure message.
        check(keytool.waitFor() == 0) { out }
        val store = KeyStore.getInstance("PKCS12").apply { keys.inputStream().use { load(it, "secret".toCharArray()) } }
        val ssl = SSLContext.getInstance("TLS").apply {
            // The same store serves as key store and trust store, so this context trusts exactly
            // the server's own certificate.
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "secret".toCharArray()) }.keyManagers,
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }.trustManagers, null)
        }
        // Port 0 picks a free port, which url() reads back.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { ex ->
                val body = files[ex.requestURI.path]
                // A length of -1 sends the 404 with no body.
                if (body == null) ex.sendResponseHeaders(404, -1)
                else { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
                ex.close()
            }
            start()
        }
        // Installed JVM-wide, so HttpsURLConnection instances without a factory of their own trust
        // this server.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        // The installed app is recorded as signed by "app key", which matches publish's default
        // signer.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).signingInfo = signedBy("app key")
    }

    @After fun stop() {
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
    }

    private fun url(name: String) = "https://127.0.0.1:${server.address.port}/$name"

    /**
     * Serves /[name] and its manifest /[name].json. Under Robolectric the platform's APK signature readers cannot run
     * (v1 needs native jar code, v2/v3 a JDK-private buffer class), so the archive's package and signer are registered
     * for the path the download is staged at.
     */
    private fun publish(name: String, pkg: String = ctx.packageName, signer: String = "app key"): ByteArray {
        // The body names both file and package, so archives published in the same job never share
        // bytes or a hash.
        val body = "$name of $pkg".repeat(5000).toByteArray()
        // The hash is 64 lowercase hex characters.
        val sha = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
        files["/$name"] = body
        files["/$name.json"] = """{"versionCode":99,"versionName":"9.9","url":"${url(name)}","sha256":"$sha","size":${body.size}}""".toByteArray()
        // Every publish registers the same staging path, so the latest call decides what the next
        // download's archive reports.
        shadowOf(ctx.packageManager).setPackageArchiveInfo(File(ctx.cacheDir, "updates/download.part").path,
            PackageInfo().apply { packageName = pkg; signingInfo = signedBy(signer) })
        return body
    }

    private fun refused(info: UpdateInfo) =
        assertThrows(UpdateException::class.java) { Updater(ctx, url("any")).download(info) { _, _ -> } }.reason

    private fun fetchRefused(name: String) = assertThrows(UpdateException::class.java) { Updater(ctx, url(name)).fetch() }.reason

    @Test fun manifestToDownload() {
        val apk = publish("good.apk")
        val updater = Updater(ctx, url("good.apk.json"))
        val info = updater.fetch()
        var done = 0L
        // Every progress call must give the full body size as total, and the last done value must
        // equal that size.
        val file = updater.download(info) { d, total -> done = d; assertEquals(apk.size.toLong(), total) }
        assertEquals(apk.size.toLong(), done)
        assertArrayEquals(apk, file.readBytes())
        assertEquals(file, updater.downloaded(info))
        // The URI uses the FileProvider authority packageName.updates with the updates path.
        assertEquals("content://${ctx.packageName}.updates/updates/${file.name}", updater.installIntent(file).data.toString())
        // A hash of 64 zeros fails after the download, and downloaded then returns null for that
        // manifest.
        assertEquals(Reason.HASH_MISMATCH, refused(info.copy(sha256 = "0".repeat(64))))
        assertNull(updater.downloaded(info))
        // A version equal to the installed one is refused as NOT_NEWER.
        assertEquals(Reason.NOT_NEWER, refused(info.copy(versionCode = updater.currentVersionCode)))
    }

    @Test fun wrongPackageOrSignerRefused() {
        publish("other.apk", pkg = "com.example.other")
        // The archive names another package; the next publish then registers a stranger signer for
        // the same path.
        assertEquals(Reason.WRONG_PACKAGE, refused(Updater(ctx, url("other.apk.json")).fetch()))
        publish("stranger.apk", signer = "stranger key")
        assertEquals(Reason.SIGNER_MISMATCH, refused(Updater(ctx, url("stranger.apk.json")).fetch()))
    }

    @Test fun badManifestRefused() {
        // The manifest is one byte over MAX_MANIFEST_BYTES.
        files["/big.json"] = ByteArray(UpdateManifest.MAX_MANIFEST_BYTES + 1) { ' '.code.toByte() }
        assertEquals(Reason.BAD_MANIFEST, fetchRefused("big.json"))
        // A missing manifest gets a 404, which surfaces as NETWORK rather than BAD_MANIFEST.
        assertEquals(Reason.NETWORK, fetchRefused("missing.json"))
    }
}
