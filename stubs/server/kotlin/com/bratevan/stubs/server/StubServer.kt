// Stand-in for the wallet's backend, written for this project: one local server answering every request the app
// sends through ProxyClient (TRON, BSC and Ethereum nodes, prices, fee sponsor, energy rental, relay) over HTTP,
// and the update host over HTTPS with the self-signed certificate of stubs/server/stub-keys.p12.
package com.bratevan.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

/**
 * The server on [seed] (see [Ledger]; plus `update`: versionCode, versionName, minVersionCode, notes), sealing a
 * block every [blockMs] and issuing fee quotes valid for [quoteTtlMs]. Binds to 127.0.0.1 only.
 */
class StubServer(
    seed: JSONObject,
    blockMs: Long = 3_000,
    quoteTtlMs: Long = 120_000,
    keyStore: File = File("stubs/server/stub-keys.p12"),
) {
    val ledger = Ledger(seed, blockMs)
    private val evm = EvmRpc(ledger)
    private val tron = TronApi(ledger)
    private val sponsor = Sponsor(ledger, tron, quoteTtlMs, blockMs)
    private val keys = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, PASSWORD) } }
    private val updates = Updates(seed.optJSONObject("update") ?: JSONObject(), keys, PASSWORD)
    private var http: HttpServer? = null
    private var https: HttpsServer? = null
    private var pool: ExecutorService? = null

    val port: Int get() = http!!.address.port
    val httpsPort: Int get() = https!!.address.port
    /** The base URL for ProxyClient (system property bratevan.proxy). */
    val url: String get() = "http://127.0.0.1:$port"
    /** The update manifest's URL (its host must resolve to 127.0.0.1 through the run's hosts file). */
    val manifestUrl: String get() = "${updateBase()}/android/testnet.json"

    /** Starts on [port] and [httpsPort] (0: free ports). */
    fun start(port: Int = 0, httpsPort: Int = 0): StubServer {
        val loopback = InetAddress.getByName("127.0.0.1")
        val tls = KeyStore.getInstance("PKCS12").apply { load(null, null); setKeyEntry("tls", keys.getKey("tls", PASSWORD), PASSWORD, keys.getCertificateChain("tls")) }
        val ssl = SSLContext.getInstance("TLS").apply { init(KeyManagerFactory.getInstance("SunX509").apply { init(tls, PASSWORD) }.keyManagers, null, null) }
        pool = Executors.newCachedThreadPool()
        http = HttpServer.create(InetSocketAddress(loopback, port), 0).apply {
            createContext("/") { serve(it) { route(it) } }; executor = pool; start()
        }
        https = HttpsServer.create(InetSocketAddress(loopback, httpsPort), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/android/") { serve(it) { update(it.requestURI.path) } }; executor = pool; start()
        }
        ledger.start()
        return this
    }

    fun stop() {
        ledger.stop()
        http?.stop(0)
        https?.stop(0)
        pool?.shutdownNow()
    }

    private class Reply(val code: Int, val bytes: ByteArray, val type: String = "application/json")

    private fun serve(ex: HttpExchange, answer: (HttpExchange) -> Reply) {
        val reply = try {
            answer(ex)
        } catch (e: Sponsor.Refused) {
            Reply(e.status, JSONObject().put("error", e.message).toString().toByteArray())
        } catch (e: NoSuchElementException) {
            Reply(404, JSONObject().put("error", "not found").toString().toByteArray())
        } catch (e: Exception) {
            Reply(400, JSONObject().put("error", e.message ?: e.javaClass.simpleName).toString().toByteArray())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        val body = ex.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val parts = path.trim('/').split('/', limit = 3)
        fun chain(name: String, tron: Boolean) = ledger.chains[name]?.takeIf { it.net.tron == tron } ?: throw NoSuchElementException(name)
        val text = when {
            parts[0] == "evm" && parts.size == 2 -> evm.handle(chain(parts[1], false), body)
            parts[0] == "tron" && parts.size == 3 -> tron.handle(chain(parts[1], true), parts[2], query, body)
            parts[0] == "aa" && parts.size == 2 -> sponsor.aa(chain(parts[1], false), JSONObject(body)).toString()
            path == "/prices" -> JSONObject().put("usdt", ledger.prices).put("source", "stand-in seed").put("at", System.currentTimeMillis()).toString()
            path == "/fee/quote" -> sponsor.feeQuote(JSONObject(body)).toString()
            path == "/tron-sponsor/quote" -> sponsor.tronQuote(JSONObject(body), rent = false).toString()
            path == "/tron-sponsor/submit" -> sponsor.tronSubmit(JSONObject(body), rent = false).toString()
            path == "/tron-rent/quote" -> sponsor.tronQuote(JSONObject(body), rent = true).toString()
            path == "/tron-rent/submit" -> sponsor.tronSubmit(JSONObject(body), rent = true).toString()
            else -> throw NoSuchElementException(path)
        }
        return Reply(200, text.toByteArray())
    }

    private fun updateBase() = "https://$UPDATE_HOST" + if (httpsPort == 443) "" else ":$httpsPort"

    private fun update(path: String): Reply = when (path) {
        "/android/testnet.json" -> Reply(200, updates.manifest(updateBase()).toByteArray())
        updates.apkPath -> Reply(200, updates.apk, "application/vnd.android.package-archive")
        else -> throw NoSuchElementException(path)
    }

    companion object {
        const val UPDATE_HOST = "updates.example"
        val PASSWORD = "bratevan".toCharArray()
    }
}

/** Runs the stand-in: args = seed file [port (8545)] [https port (443)]. */
fun main(args: Array<String>) {
    require(args.isNotEmpty()) { "usage: StubServerKt <seed.json> [port] [httpsPort]" }
    val server = StubServer(JSONObject(File(args[0]).readText()))
        .start(args.getOrNull(1)?.toInt() ?: 8545, args.getOrNull(2)?.toInt() ?: 443)
    println("stand-in backend: ${server.url} (bratevan.proxy), updates ${server.manifestUrl}")
    Thread.currentThread().join()
}
