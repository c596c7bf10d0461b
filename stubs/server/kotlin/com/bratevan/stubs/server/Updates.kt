// Stand-in for the app's update host (updates.example), written for this project: the update manifest and an
// APK this stand-in builds itself (a binary AndroidManifest naming the app's package, v1 JAR-signed).
package com.bratevan.stubs.server

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import jdk.security.jarsigner.JarSigner
import org.json.JSONObject

/** [cfg]: the seed's `update` object (versionCode, versionName, minVersionCode, notes); the APK is signed by the key `apk` of [keys]. */
internal class Updates(private val cfg: JSONObject, private val keys: KeyStore, private val password: CharArray) {
    val versionCode = cfg.optLong("versionCode", 2)
    private val versionName = cfg.optString("versionName", "1.1")
    val apkPath = "/android/bratevan-$versionCode.apk"

    /**
     * The APK holds only a binary AndroidManifest.xml, with no code or resources, and carries only
     * a v1 JAR signature, whereas Android's build tools also add an APK Signature Scheme v2 or
     * later signature.
     */
    val apk: ByteArray by lazy {
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use { z -> z.putNextEntry(ZipEntry("AndroidManifest.xml")); z.write(manifestXml()); z.closeEntry() }
        val unsigned = File.createTempFile("stub-apk", ".zip")
        try {
            unsigned.writeBytes(zip.toByteArray())
            val certs = CertificateFactory.getInstance("X.509").generateCertPath(keys.getCertificateChain("apk").toList())
            val out = ByteArrayOutputStream()
            ZipFile(unsigned).use {
                JarSigner.Builder(keys.getKey("apk", password) as PrivateKey, certs).digestAlgorithm("SHA-256")
                    .signatureAlgorithm("SHA256withRSA").signerName("CERT").build().sign(it, out)
            }
            out.toByteArray()
        } finally {
            unsigned.delete()
        }
    }

    /** The manifest for an update host reached at [base] (https://host[:port]). */
    fun manifest(base: String): String = JSONObject().put("versionCode", versionCode).put("versionName", versionName)
        .put("url", base + apkPath).put("sha256", hex(sha256(apk))).put("size", apk.size)
        .put("minVersionCode", cfg.optLong("minVersionCode", 0)).apply { cfg.optJSONObject("notes")?.let { put("notes", it) } }
        .toString()

    /** `<manifest package versionCode versionName><application/></manifest>` in Android's binary XML. */
    private fun manifestXml(): ByteArray {
        // The manifest names only package, versionCode and versionName with an empty application
        // element, while an installable app's manifest usually also declares its SDK levels,
        // components and permissions.
        val strings = listOf("versionCode", "versionName", "android", ANDROID_NS, "package", "manifest", "application", PACKAGE, versionName)
        fun idx(s: String) = strings.indexOf(s)
        val chunks = ByteArrayOutputStream()
        fun chunk(type: Int, headerSize: Int, body: ByteBuffer.() -> Unit, bodySize: Int) {
            val b = ByteBuffer.allocate(8 + bodySize).order(ByteOrder.LITTLE_ENDIAN)
            b.putShort(type.toShort()).putShort(headerSize.toShort()).putInt(8 + bodySize).body()
            chunks.write(b.array())
        }
        // String pool (UTF-16), padded to 4 bytes.
        val data = ByteArrayOutputStream()
        val offsets = strings.map { s ->
            data.size().also {
                val b = ByteBuffer.allocate(4 + 2 * s.length).order(ByteOrder.LITTLE_ENDIAN).putShort(s.length.toShort())
                s.forEach { c -> b.putChar(c) }
                data.write(b.putShort(0).array())
            }
        }
        while (data.size() % 4 != 0) data.write(0)
        chunk(0x0001, 28, {
            putInt(strings.size).putInt(0).putInt(0).putInt(28 + 4 * strings.size).putInt(0)
            offsets.forEach { putInt(it) }
            put(data.toByteArray())
        }, 20 + 4 * strings.size + data.size())
        // Resource ids of the attribute names: android:versionCode, android:versionName.
        chunk(0x0180, 8, { putInt(0x0101021b).putInt(0x0101021c) }, 8)
        val line = { b: ByteBuffer -> b.putInt(1).putInt(-1) }
        chunk(0x0100, 16, { line(this); putInt(idx("android")).putInt(idx(ANDROID_NS)) }, 16)
        fun attr(b: ByteBuffer, ns: Int, name: Int, raw: Int, type: Int, value: Int) =
            b.putInt(ns).putInt(name).putInt(raw).putShort(8).put(0).put(type.toByte()).putInt(value)
        chunk(0x0102, 16, {
            line(this); putInt(-1).putInt(idx("manifest")).putShort(20).putShort(20).putShort(3).putShort(0).putShort(0).putShort(0)
            attr(this, idx(ANDROID_NS), idx("versionCode"), -1, 0x10, versionCode.toInt())
            attr(this, idx(ANDROID_NS), idx("versionName"), idx(versionName), 0x03, idx(versionName))
            attr(this, -1, idx("package"), idx(PACKAGE), 0x03, idx(PACKAGE))
        }, 28 + 3 * 20)
        chunk(0x0102, 16, { line(this); putInt(-1).putInt(idx("application")).putShort(20).putShort(20).putLong(0) }, 28)
        chunk(0x0103, 16, { line(this); putInt(-1).putInt(idx("application")) }, 16)
        chunk(0x0103, 16, { line(this); putInt(-1).putInt(idx("manifest")) }, 16)
        chunk(0x0101, 16, { line(this); putInt(idx("android")).putInt(idx(ANDROID_NS)) }, 16)
        val body = chunks.toByteArray()
        return ByteBuffer.allocate(8 + body.size).order(ByteOrder.LITTLE_ENDIAN).putShort(0x0003).putShort(8).putInt(8 + body.size).put(body).array()
    }

    companion object {
        const val PACKAGE = "com.bratevan.wallet"
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}
