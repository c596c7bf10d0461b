package com.bratevan.wallet.net

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.HttpRejectedException
import com.bratevan.wallet.chain.NetworkUncertainException
import com.bratevan.wallet.chain.RateLimitedException
import com.bratevan.wallet.i18n.Txt
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking HTTP client for every request to the proxy (call it off the main thread). Paths are
 * absolute ("/evm/bsc-testnet"); the base URL is the system property [BASE_PROPERTY].
 * Failures: [ChainException] when the request never left, [NetworkUncertainException] when it may
 * have reached the server, [RateLimitedException] on 429, [HttpRejectedException] on other non-2xx.
 */
class ProxyClient(
    private val versionName: String = "BRATEVAN-Android",
    private val deviceId: String = "",
    private val requestTimeoutMs: Int = 15_000,
) {
    fun get(path: String): String = request("GET", path, null, requestTimeoutMs)

    fun post(path: String, body: String): String = request("POST", path, body, requestTimeoutMs)

    /** A POST that may take up to [timeoutMs] to answer. */
    fun postLong(path: String, body: String, timeoutMs: Int): String = request("POST", path, body, timeoutMs)

    private fun request(method: String, path: String, body: String?, timeoutMs: Int): String {
        val base = System.getProperty(BASE_PROPERTY)?.trimEnd('/')
            ?: throw ChainException(Txt.t(R.string.err_network))
        val conn = try {
            (URL(base + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = timeoutMs
                readTimeout = timeoutMs
                useCaches = false
                setRequestProperty("User-Agent", versionName)
                if (deviceId.isNotEmpty()) setRequestProperty("X-Client-Id", deviceId)
                setRequestProperty("Accept", "application/json")
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                }
                connect()
            }
        } catch (e: IOException) {
            throw ChainException(Txt.t(R.string.err_network))
        }
        try {
            if (body != null) conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            val text = (if (code in 200..299) conn.inputStream else conn.errorStream)?.use { input ->
                val out = ByteArrayOutputStream()
                val buf = ByteArray(8192)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    if (out.size() > MAX_BODY) throw ChainException(Txt.t(R.string.err_too_large))
                }
                out.toString("UTF-8")
            }.orEmpty()
            if (code == 429) throw RateLimitedException(Txt.t(R.string.err_rate_limited))
            if (code !in 200..299) throw HttpRejectedException(Txt.t(R.string.err_http, code), code, text)
            return text
        } catch (e: IOException) {
            throw NetworkUncertainException(Txt.t(R.string.err_network))
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        /** System property holding the proxy's base URL, e.g. http://127.0.0.1:8545. */
        const val BASE_PROPERTY = "bratevan.proxy"
        private const val MAX_BODY = 4 shl 20
    }
}
