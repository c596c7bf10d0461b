// Stand-in for the device's biometric sensor under Robolectric, written for this project: each prompt answered as a
// user would.
package com.bratevan.stubs.device

import android.app.Application
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import org.robolectric.shadow.api.Shadow
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.Executor

/**
 * Stands in for the biometric sensor under Robolectric: a shadow of the system BiometricPrompt that answers
 * each prompt as a user would, handing back the prompt's own crypto object (Robolectric's ShadowBiometricPrompt
 * answers without it). Sensor presence goes through Robolectric's ShadowBiometricManager.
 * Installed by the tests and the start (registered as a Robolectric shadow, then [install]), never by the app.
 */
@Implements(BiometricPrompt::class, minSdk = 28)
class BiometricStandIn : ShadowBiometricPrompt() {
    @Implementation
    override fun authenticate(
        crypto: BiometricPrompt.CryptoObject,
        cancel: CancellationSignal,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) {
        // The cancel signal is ignored, so cancelling it leaves the prompt waiting, unlike
        // Android, where it dismisses the prompt and reports an error to the callback.
        val p = Prompt(crypto, executor, callback)
        shown = p
        finger?.let { ok -> Handler(Looper.getMainLooper()).post { if (ok) p.touch() else p.cancel() } }
    }

    private class Prompt(
        val crypto: BiometricPrompt.CryptoObject,
        val executor: Executor,
        val callback: BiometricPrompt.AuthenticationCallback,
    ) {
        fun touch() {
            if (shown !== this) return
            shown = null
            val result = ReflectionHelpers.callConstructor(
                BiometricPrompt.AuthenticationResult::class.java,
                ClassParameter.from(BiometricPrompt.CryptoObject::class.java, crypto),
                ClassParameter.from(Int::class.javaPrimitiveType, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC),
            )
            executor.execute { callback.onAuthenticationSucceeded(result) }
        }

        fun cancel() {
            if (shown !== this) return
            shown = null
            executor.execute { callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled") }
        }
    }

    companion object {
        /** What the finger does when a prompt shows: true touches the sensor, false cancels, null waits. */
        @Volatile var finger: Boolean? = true
        @Volatile private var shown: Prompt? = null

        /** Declares a sensor with an enrolled finger ([enrolled]) or none. */
        fun install(app: Application, enrolled: Boolean = true) {
            Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(enrolled)
        }

        /** True while a prompt waits for an answer. */
        val showing: Boolean get() = shown != null

        /** A matching finger on the sensor: the waiting prompt succeeds. */
        fun touch() { shown?.touch() }

        /** The user dismisses the waiting prompt. */
        fun cancel() { shown?.cancel() }
    }
}
