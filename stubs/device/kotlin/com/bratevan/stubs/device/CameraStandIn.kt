// Stand-in for the device camera under Robolectric, written for this project: camera preview frames that show a
// picture of a QR code.
package com.bratevan.stubs.device

import android.Manifest
import android.app.Application
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.Shadows
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera

/**
 * Stands in for the device camera under Robolectric: a shadow of android.hardware.Camera (Robolectric's own
 * ShadowCamera, plus frames) whose preview shows a picture of a QR code to whoever listens for preview frames.
 * Installed by the tests and the start (registered as a Robolectric shadow, then [install]), never by the app.
 */
@Suppress("DEPRECATION")
@Implements(Camera::class)
class CameraStandIn : ShadowCamera() {
    @Implementation
    override fun setPreviewCallback(cb: Camera.PreviewCallback?) {
        super.setPreviewCallback(cb)
        current = if (cb != null) this else null
        // A frame is posted as soon as a callback is set, even before startPreview, and only one
        // per scene, whereas a real camera sends a frame for every preview frame while its preview
        // runs.
        if (cb != null) scene?.let { post(it) }
    }

    @Implementation
    override fun release() {
        super.release()
        if (current === this) current = null
    }

    /** Hands the preview listener one frame showing [text] as a QR code, on the main thread as a camera would. */
    private fun post(text: String) {
        val size = parameters.previewSize
        val frame = picture(text, size.width, size.height)
        Handler(Looper.getMainLooper()).post { invokePreviewCallback(frame) }
    }

    companion object {
        /** What is in front of the camera: the text of a QR code, or null for nothing. */
        @Volatile var scene: String? = null
        @Volatile private var current: CameraStandIn? = null

        /** Grants the camera permission and declares one back camera. */
        fun install(app: Application) {
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        }

        /** Holds a QR code of [text] in front of the camera; an open preview gets it as its next frame. */
        fun show(text: String) {
            scene = text
            current?.post(text)
        }

        /** An NV21 frame of [w]x[h]: a QR code of [text], black on white, in the luminance plane; grey chroma. */
        fun picture(text: String, w: Int, h: Int): ByteArray {
            val side = minOf(w, h) * 3 / 4
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
            val frame = ByteArray(w * h * 3 / 2) { if (it < w * h) 0xFF.toByte() else 0x80.toByte() }
            val left = (w - m.width) / 2
            val top = (h - m.height) / 2
            for (y in 0 until m.height) for (x in 0 until m.width) if (m[x, y]) frame[(top + y) * w + left + x] = 0
            return frame
        }
    }
}
