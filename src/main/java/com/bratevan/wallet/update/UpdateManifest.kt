package com.bratevan.wallet.update

import java.io.IOException
import java.util.Locale

import org.json.JSONObject

object UpdateManifest {

  // Hard caps.
  const val MAX_APK_BYTES = 300L * 1024 * 1024
  const val MAX_MANIFEST_BYTES = 64 * 1024

  private val HEX64 = Regex("^[0-9a-f]{64}$")

  /**
   * Parse + validate an update manifest. Throws IllegalArgumentException
   * on anything malformed.
   */
  fun parse(json: String): UpdateInfo {
    // Any JSON parse failure is rethrown as IllegalArgumentException, so callers handle only one
    // exception type.
    val o = try { JSONObject(json) } catch (e: Exception) {
      throw IllegalArgumentException("bad json")
    }
    val versionCode = o.optLong("versionCode", -1L)
    require(versionCode > 0) { "versionCode" }
    val versionName = o.optString("versionName").trim()
    require(versionName.isNotEmpty() && versionName.length <= 40) { "versionName" }
    val url = o.optString("url").trim()
    require(url.startsWith("https://") && url.length <= 500 && url.none { it.isWhitespace() }) { "url" }
    // Lowercased before matching, so uppercase hex in the manifest is accepted and compares equal
    // to hex() output.
    val sha256 = o.optString("sha256").trim().lowercase(Locale.ROOT)
    require(HEX64.matches(sha256)) { "sha256" }
    val size = o.optLong("size", -1L)
    require(size in 1..MAX_APK_BYTES) { "size" }
    // A missing or negative floor becomes 0, which forces no update for any installed code of 0 or
    // more.
    val minVersionCode = o.optLong("minVersionCode", 0L).coerceAtLeast(0L)
    val notes = mutableMapOf<String, String>()
    o.optJSONObject("notes")?.let { obj ->
      val keys = obj.keys()
      while (keys.hasNext()) {
        val k = keys.next()
        val v = obj.optString(k).trim()
        // Blank notes are dropped; each kept note is capped at 2000 characters.
        if (v.isNotEmpty()) notes[k] = v.take(2000)
      }
    }
    return UpdateInfo(versionCode, versionName, url, sha256, size, minVersionCode, notes)
  }

  /** Strictly newer than the installed app — the core anti-downgrade check. */
  fun isNewer(info: UpdateInfo, currentCode: Long): Boolean = info.versionCode > currentCode

  /** Installed app is below the declared floor: this version is mandatory. */
  fun isForced(info: UpdateInfo, currentCode: Long): Boolean =
    currentCode < info.minVersionCode && isNewer(info, currentCode)

  /**
   * Release notes for the given device language: Chinese for a "zh" prefix,
   * English otherwise, then the other of the two, else whatever the manifest
   * actually has.
   */
  fun notesFor(info: UpdateInfo, language: String): String {
    val lang = language.lowercase(Locale.ROOT)
    val preferred = if (lang.startsWith("zh")) "zh" else "en"
    // Example: "zh-TW" picks "zh"; "fr" picks "en", then "zh"; notes holding only "de" yield that;
    // no notes yield an empty string.
    return info.notes[preferred] ?: info.notes["zh"] ?: info.notes["en"]
      ?: info.notes.values.firstOrNull().orEmpty()
  }

  /** Lowercase hex of a digest. */
  @Throws(IOException::class)
  fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(Locale.ROOT, it) }

  /**
   * Signer check: both sets must be non-empty and every signer of the
   * staged APK must be a signer of the installed copy of this app.
   */
  fun signerTrusted(installed: Set<String>, archive: Set<String>): Boolean =
    installed.isNotEmpty() && archive.isNotEmpty() && installed.containsAll(archive)
}
