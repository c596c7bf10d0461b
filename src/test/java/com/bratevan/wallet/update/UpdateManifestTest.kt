/*
 * Parses a sample update manifest and checks UpdateManifest's rules: the hash comes back
 * lowercased, an update is forced only below minVersionCode, newer means strictly above the
 * installed code, notes fall back by language, plain HTTP urls are refused, and signer sets are
 * compared.
 */
package com.bratevan.wallet.update

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateManifestTest {
    private fun manifest(url: String = "https://u.test/a.apk", min: Int = 0) =
        """{"versionCode":5,"versionName":"1.5","url":"$url","sha256":"${"AB".repeat(32)}","size":10,
           "minVersionCode":$min,"notes":{"en":"Fixes","zh":"修复"}}"""

    @Test fun manifestRules() {
        val info = UpdateManifest.parse(manifest(min = 4))
        assertEquals("ab".repeat(32), info.sha256)
        // A minimum of 4 forces the update for installed code 3 but not for 4.
        assertTrue(UpdateManifest.isForced(info, 3))
        assertFalse(UpdateManifest.isForced(info, 4))
        // Version 5 is not newer than an installed 5.
        assertFalse(UpdateManifest.isNewer(info, 5))
        // zh-TW has no note of its own and falls back to zh.
        assertEquals("修复", UpdateManifest.notesFor(info, "zh-TW"))
        assertThrows(IllegalArgumentException::class.java) { UpdateManifest.parse(manifest(url = "http://u.test/a.apk")) }
        // A signer set of a alone is not trusted against the set of a and b.
        assertFalse(UpdateManifest.signerTrusted(setOf("a"), setOf("a", "b")))
    }
}
