// Stand-in for the device's APK signature reader under Robolectric, written for this project: an archive's package
// and its v1 (JAR) signers, read through the JDK.
package com.bratevan.stubs.device

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import java.security.cert.Certificate
import java.util.jar.JarFile
import org.robolectric.Shadows
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowSigningInfo

/**
 * Stands in for the device's APK signature reader under Robolectric, whose platform code (StrictJarFile) needs
 * native zip code Robolectric lacks: a shadow of the package manager that reads an archive's package through
 * Robolectric's own parser and its v1 (JAR) signers through the JDK, which checks each entry against them.
 * Installed by the tests (registered as a Robolectric shadow, then [install]), never by the app.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class ApkReaderStandIn : ShadowApplicationPackageManager() {
    @Implementation
    override fun getPackageArchiveInfo(path: String, flags: Int): PackageInfo? {
        val signerFlags = PackageManager.GET_SIGNATURES or PackageManager.GET_SIGNING_CERTIFICATES
        val info = super.getPackageArchiveInfo(path, flags and signerFlags.inv()) ?: return null
        if (flags and signerFlags == 0) return info
        // Every entry outside META-INF must be signed, and by the same signers, as the platform requires.
        val signers = JarFile(path, true).use { jar ->
            jar.entries().toList().filter { !it.isDirectory && !it.name.startsWith("META-INF/") }.map { e ->
                jar.getInputStream(e).use { it.readBytes() }
                // An archive signed only with the v2 or later schemes has no JAR signers and gives
                // null here, though Android reads its signers.
                e.codeSigners?.map { it.signerCertPath.certificates.first() }?.toSet() ?: return null
            }.distinct().singleOrNull() ?: return null
        }
        // Only signingInfo is filled, even when GET_SIGNATURES is asked, whereas Android also
        // fills the signatures array for that flag.
        return info.apply { signingInfo = signedBy(signers) }
    }

    companion object {
        private fun signedBy(certs: Collection<Certificate>) = SigningInfo().also {
            Shadow.extract<ShadowSigningInfo>(it).setSignatures(certs.map { c -> Signature(c.encoded) }.toTypedArray())
        }

        /** The app as installed: signed by [cert], the key its release builds (and their updates) are signed with. */
        fun install(app: Application, cert: Certificate) {
            Shadows.shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signedBy(listOf(cert))
        }
    }
}
