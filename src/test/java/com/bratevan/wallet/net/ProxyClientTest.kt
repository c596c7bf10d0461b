/*
 * Runs ProxyClient against a local HttpServer on a free port whose handlers echo the request body,
 * or the User-Agent when the body is empty, with a fixed status and optional delay. Each test
 * checks how replies and failures map to return values and exception types.
 */
package com.bratevan.wallet.net

import android.app.Application
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.HttpRejectedException
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.RateLimitedException
import com.bratevan.wallet.i18n.Txt
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProxyClientTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    private fun reply(path: String, code: Int, delayMs: Long = 0) = server.createContext(path) { ex ->
        val body = ex.requestBody.readBytes().let { if (it.isEmpty()) ex.requestHeaders.getFirst("User-Agent").toByteArray() else it }
        Thread.sleep(delayMs)
        ex.sendResponseHeaders(code, body.size.toLong()); ex.responseBody.use { it.write(body) }
    }

    @Before fun start() {
        Txt.init(RuntimeEnvironment.getApplication())
        reply("/ok", 200); reply("/busy", 429); reply("/bad", 400); reply("/slow", 200, 2_000)
        // A thread pool keeps the slow handler from blocking other requests.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        System.setProperty(ProxyClient.BASE_PROPERTY, "http://127.0.0.1:${server.address.port}/")
    }

    @After fun stop() { server.stop(0); System.clearProperty(ProxyClient.BASE_PROPERTY) }

    @Test fun repliesAndErrorMapping() {
        // The version name is sent as the User-Agent; requests time out after 500 ms.
        val c = ProxyClient(versionName = "UA/1", requestTimeoutMs = 500)
        assertEquals("{\"a\":1}", c.post("/ok", "{\"a\":1}"))
        assertEquals("UA/1", c.get("/ok"))
        // HTTP 429 maps to RateLimitedException.
        assertThrows(RateLimitedException::class.java) { c.get("/busy") }
        val e = assertThrows(HttpRejectedException::class.java) { c.post("/bad", "{\"error\":\"quote expired\"}") }
        // HTTP 400 keeps both the status code and the reply body.
        assertEquals(400 to "{\"error\":\"quote expired\"}", e.code to e.body)
        // The 2-second reply exceeds the 500 ms timeout, so the request may have reached the
        // server and is reported as uncertain.
        assertThrows(NetworkUncertainException::class.java) { c.post("/slow", "{}") }
        // postLong's 5-second limit outlasts the delay, so the echo arrives.
        assertEquals("x", c.postLong("/slow", "x", 5_000))
    }

    @Test fun refusedConnectionIsNotUncertain() {
        // The port is bound and at once released, so the connection is most likely refused: this
        // is a ChainException but not an uncertain one.
        val port = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        System.setProperty(ProxyClient.BASE_PROPERTY, "http://127.0.0.1:$port")
        val e = assertThrows(ChainException::class.java) { ProxyClient().post("/ok", "{}") }
        assertTrue(e !is NetworkUncertainException)
    }
}
