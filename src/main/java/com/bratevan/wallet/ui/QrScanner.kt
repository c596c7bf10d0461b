/*
 * Scans a QR code with the back camera. QrScanner handles the camera permission, back navigation
 * and the overlay, and while the permission is granted it owns a remembered CameraFrames. A
 * DisposableEffect opens that object and later closes it, and the SurfaceView's holder calls it
 * back to start and stop the preview. Each preview frame goes to decodeQr, which runs ZXing on the
 * frame's luminance plane; the first decoded text is passed on once, and later frames are ignored.
 */
package com.bratevan.wallet.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.provider.Settings
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.bratevan.wallet.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Full-screen camera view that looks for a QR code and hands its text to [onCode] once. Back and
 * the close button call [onClose]. Asks for the camera permission when it is missing.
 */
@Composable
fun QrScanner(onCode: (String) -> Unit, onClose: () -> Unit, @StringRes hintRes: Int = R.string.scan_hint) {
    val ctx = LocalContext.current
    var granted by remember {
        // The permission is read once when the scanner first composes, and after that only the
        // launcher's result changes it.
        mutableStateOf(ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
    }
    var refused by remember { mutableStateOf(false) }
    // refused is set only by a denial, and that switches the body to the settings prompt.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it; refused = !it }
    // With the Unit key, the request is launched once each time the scanner enters composition,
    // and only if the permission is missing.
    LaunchedEffect(Unit) { if (!granted) ask.launch(Manifest.permission.CAMERA) }
    BackHandler(onBack = onClose)
    // The remembered CameraFrames is built only once, so it calls through latest to always reach
    // the newest onCode.
    val latest by rememberUpdatedState(onCode)
    Box(Modifier.fillMaxSize().background(Color.Black).testTag("qr_scanner")) {
        if (granted) {
            // Remembering the frames keeps their found latch and camera across recompositions.
            val frames = remember { CameraFrames { latest(it) } }
            // The camera is opened when the granted branch enters composition and closed when that
            // branch leaves or the scanner is disposed.
            DisposableEffect(frames) {
                frames.open()
                onDispose { frames.close() }
            }
            // The factory runs once and registers the frames on the surface holder, so the preview
            // starts when the surface is created.
            AndroidView({ SurfaceView(it).apply { holder.addCallback(frames) } }, Modifier.fillMaxSize())
        } else if (refused) {
            Column(Modifier.align(Alignment.Center).padding(24.dp)) {
                Text(tr(R.string.scan_permission), color = Color.White, fontSize = 15.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(16.dp))
                // This opens the app's details page in system settings, where the permission can
                // be granted by hand.
                TvButton(tr(R.string.scan_open_settings), {
                    ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.packageName, null)))
                }, Modifier.fillMaxWidth())
            }
        }
        // The close button and the hint are drawn in every state, and safeDrawingPadding keeps
        // them clear of the system bars and cutouts.
        Box(Modifier.fillMaxSize().safeDrawingPadding()) {
            IconButton(onClose, Modifier.align(Alignment.TopStart).padding(8.dp).size(44.dp).testTag("scan_close")) {
                Icon(painterResource(R.drawable.ic_close), tr(R.string.cancel), tint = Color.White)
            }
            Text(tr(hintRes), color = Color.White, fontSize = 15.sp, textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(24.dp))
        }
    }
}

/**
 * The back camera's preview frames, decoded for a QR code until one is found. Frames arrive on the
 * main thread, which opened the camera; the preview runs while the surface exists.
 */
@Suppress("DEPRECATION")
private class CameraFrames(private val onCode: (String) -> Unit) : SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * This is null before open, when no camera could be opened, and after close.
     */
    private var camera: Camera? = null
    private var width = 0
    private var height = 0
    private var found = false

    fun open() {
        // No back camera, or one that another app holds, leaves the view black.
        val cam = runCatching { Camera.open() }.getOrNull() ?: return
        // The preview size is stored so that onPreviewFrame can check frame lengths and decodeQr
        // can read the frame.
        cam.parameters.previewSize.let { width = it.width; height = it.height }
        // The rotation changes only the on-screen preview; the frames given to decodeQr keep the
        // sensor's orientation.
        cam.setDisplayOrientation(90)
        // The callback is registered before startPreview runs in surfaceCreated, so the first
        // frames are already delivered.
        cam.setPreviewCallback(this)
        camera = cam
    }

    fun close() {
        // The callback is cleared before the camera is stopped and released, so no frame arrives
        // after release.
        camera?.run { setPreviewCallback(null); stopPreview(); release() }
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // This does nothing when open found no camera or has not run yet.
        camera?.run { setPreviewDisplay(holder); startPreview() }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Only the preview stops here; the camera stays held until close releases it.
        camera?.stopPreview()
    }

    override fun onPreviewFrame(data: ByteArray?, cam: Camera?) {
        // Frames shorter than the luminance plane are skipped; for example, 640×480 needs at least
        // 307200 bytes.
        if (found || data == null || data.size < width * height) return
        val text = decodeQr(data, width, height) ?: return
        // The latch is set before onCode runs, so frames delivered during or after the callback
        // are ignored.
        found = true
        onCode(text)
    }
}

/** The text of a QR code in an NV21 (or any Y-first) frame, or null when there is none. */
internal fun decodeQr(yuv: ByteArray, width: Int, height: Int): String? = try {
    // Only the first width×height bytes are read as luminance, with no crop and no mirroring.
    val source = PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)
    QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
} catch (_: ReaderException) {
    // A ReaderException, meaning no readable code in the frame, becomes null; any other exception
    // is not caught here.
    null
}
