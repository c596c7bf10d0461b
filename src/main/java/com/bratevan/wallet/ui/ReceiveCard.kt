/*
 * Draws a receive card for one address on one chain into a Bitmap, then exports that bitmap either
 * as a pending MediaStore image or as a cached PNG behind a FileProvider share Intent. render
 * works in two passes: it first advances a running y offset to record the top of each section and
 * size the bitmap, then draws every section at those recorded tops. Both exporters take the bitmap
 * that render returns and name the file through fileName, so a saved copy and a shared copy of the
 * same card get the same name.
 */
package com.bratevan.wallet.ui

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainAdapter

import java.io.File
import java.io.FileOutputStream

/**
 * Generates a share/save-ready receive card and exports it to the public Pictures
 * album (MediaStore) or the system share sheet. The artwork is drawn onto a Bitmap with
 * android.graphics directly (StaticLayout for text). The QR is produced by ZXing with
 * H-level error correction so it stays scannable under the overlaid logo mark.
 */
object ReceiveCard {

    /**
     * W is the fixed bitmap width in pixels and PAD the outer margin, so the usable inner width in
     * render is 1080 - 2 * 72 = 936.
     */
    private const val W = 1080
    private const val PAD = 72f
    private const val INK = 0xFF0E1116.toInt()
    private const val SUB = 0xFF6B7680.toInt()
    private const val BG = 0xFFF2F4F6.toInt()
    private const val CARD = 0xFFFFFFFF.toInt()
    private const val SOFT = 0xFFF2F4F6.toInt()
    private const val WARN = 0xFFB25E00.toInt()
    private const val WARN_SOFT = 0xFFFFF4E5.toInt()
    private const val ACCENT = 0xFF0A6BE8.toInt()

    /**
     * Builds a new anti-aliased TextPaint on every call, so callers can safely change alignment or
     * typeface on the result.
     */
    private fun paint(color: Int, size: Float, bold: Boolean = false) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color; textSize = size; typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    /**
     * Wraps the text to the given pixel width with 1.15x line spacing; the result's height drives
     * how much vertical space render reserves.
     */
    private fun layout(text: String, p: TextPaint, width: Int, align: Layout.Alignment = Layout.Alignment.ALIGN_CENTER): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, p, width)
            .setAlignment(align).setLineSpacing(0f, 1.15f).build()

    /**
     * Margin 0 makes the module matrix fill the whole size-by-size square, and level H leaves
     * enough redundancy for the logo drawn over the centre.
     */
    private fun qr(content: String, size: Int): Bitmap {
        val hints = mapOf(EncodeHintType.MARGIN to 0, EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H)
        val m = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        // The array is row-major, so index i maps to column i % size and row i / size; with size
        // 640, i = 641 reads module (1, 1).
        val px = IntArray(size * size) { i -> if (m[i % size, i / size]) INK else CARD }
        return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888)
    }

    /**
     * Scales the decoded resource to a size-by-size square and paints it through a clamped shader
     * on an oval, giving a round icon; if decoding yields null, nothing is drawn.
     */
    private fun drawIcon(ctx: Context, c: Canvas, res: Int, x: Float, y: Float, size: Float) {
        val src = BitmapFactory.decodeResource(ctx.resources, res) ?: return
        val scaled = Bitmap.createScaledBitmap(src, size.toInt(), size.toInt(), true)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // Translating first puts the shader origin at the oval's corner, so the image lines up
        // with the circle at (x, y).
        c.save(); c.translate(x, y); c.drawOval(RectF(0f, 0f, size, size), p); c.restore()
    }

    /** Render the full receive card for one (chain address + supported USDT asset). */
    fun render(ctx: Context, chain: ChainAdapter, address: String, testnet: Boolean): Bitmap {
        val inner = W - (PAD * 2).toInt()
        // The width is narrowed by 96 so the title cannot run under the 72-pixel logo mark drawn
        // at the right of the header.
        val title = layout(ctx.getString(R.string.receive_card_title), paint(INK, 54f, true), inner - 96, Layout.Alignment.ALIGN_NORMAL)
        val coin = "USDT · ${chain.nativeSymbol}"
        val net = exchangeNetworkName(chain) + if (testnet) " · ${ctx.getString(R.string.testnet)}" else ""
        val only = layout(ctx.getString(R.string.receive_card_only, exchangeNetworkName(chain), "USDT", chain.nativeSymbol),
            paint(WARN, 36f, true), inner - 96)
        val addrLayout = layout(address, paint(INK, 44f, true).apply { typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD) }, inner - 80)

        val qrSize = 640
        // Each h value stores the top of a section before y moves past it, and the final y becomes
        // the bitmap height; for example, with a title shorter than 80 pixels, hCard = 72, hRows =
        // 72 + 80 + 44 = 196 and hOnly = 416.
        var y = PAD
        val hCard = y; y += maxOf(title.height.toFloat(), 80f) + 44f
        val hRows = y; y += 220f
        val hOnly = y; y += only.height + 56f + 44f
        val hQr = y; y += qrSize + 56f
        val hAddrLabel = y; y += 64f
        val hAddr = y; y += addrLayout.height + 64f + 48f
        val hFooter = y; y += 132f
        val bmp = Bitmap.createBitmap(W, y.toInt(), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(BG)

        // Card surface
        val card = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = CARD }
        // The card is inset by PAD / 2 = 36 on each side and stops 24 pixels above the footer, so
        // the footer sits on the background colour.
        c.drawRoundRect(RectF(PAD / 2, PAD / 2, W - PAD / 2, hFooter - 24f), 48f, 48f, card)

        // Header: title + mark
        c.save(); c.translate(PAD, hCard); title.draw(c); c.restore()
        ContextCompat.getDrawable(ctx, R.drawable.logo_mark)?.mutate()?.let { d ->
            d.setTint(INK); d.setBounds(W - PAD.toInt() - 72, hCard.toInt(), W - PAD.toInt(), (hCard + 72).toInt()); d.draw(c)
        }

        // Draws a label, then a chip sized to the measured value text: the icon starts 16 pixels
        // in, the text starts at 16 + 56 + 16 = 88, and the chip ends 28 pixels after the text.
        fun renderRow(top: Float, label: String, icon: Int, value: String, strong: Boolean) {
            c.drawText(label, PAD, top + 60f, paint(SUB, 36f, true))
            val chipX = PAD + 190f
            val vp = paint(if (strong) ACCENT else INK, 40f, true)
            val tw = vp.measureText(value)
            val chip = RectF(chipX, top + 8f, chipX + 56f + 28f + tw + 32f, top + 88f)
            c.drawRoundRect(chip, 24f, 24f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = SOFT })
            drawIcon(ctx, c, icon, chipX + 16f, top + 20f, 56f)
            c.drawText(value, chipX + 16f + 56f + 16f, top + 62f, vp)
        }
        renderRow(hRows, ctx.getString(R.string.receive_guide_coin), R.drawable.token_usdt, coin, false)
        // The second row starts 124 pixels below the first and spans down to hRows + 212, which
        // stays inside the 220 pixels reserved for the rows.
        renderRow(hRows + 96f + 28f, ctx.getString(R.string.receive_guide_network), tokenIconFor(chain.id), net, true)

        // The box is the text height plus 56, which gives 28 pixels of padding above and below;
        // this matches the 56 added to y in the layout pass.
        val onlyBox = RectF(PAD, hOnly, W - PAD, hOnly + only.height + 56f)
        c.drawRoundRect(onlyBox, 28f, 28f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = WARN_SOFT })
        c.save(); c.translate(PAD + 48f, hOnly + 28f); only.draw(c); c.restore()

        // QR + overlaid logo mark
        val qx = (W - qrSize) / 2f
        // The QR is centred horizontally: qx = (1080 - 640) / 2 = 220.
        c.drawBitmap(qr(address, qrSize), qx, hQr, null)
        val logoSize = 132f
        val lx = W / 2f - logoSize / 2f
        val ly = hQr + qrSize / 2f - logoSize / 2f
        // A white frame 10 pixels larger than the logo square clears the QR modules around it;
        // then the dark square and the tinted mark, inset by 30, are drawn on top.
        c.drawRoundRect(RectF(lx - 10f, ly - 10f, lx + logoSize + 10f, ly + logoSize + 10f), 30f, 30f, card)
        c.drawRoundRect(RectF(lx, ly, lx + logoSize, ly + logoSize), 26f, 26f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1A1919.toInt() })
        ContextCompat.getDrawable(ctx, R.drawable.logo_mark)?.mutate()?.let { d ->
            d.setTint(CARD); val pad = 30
            d.setBounds((lx + pad).toInt(), (ly + pad).toInt(), (lx + logoSize - pad).toInt(), (ly + logoSize - pad).toInt()); d.draw(c)
        }

        c.drawText(ctx.getString(R.string.receive_card_address), W / 2f, hAddrLabel + 40f,
            paint(SUB, 36f, true).apply { textAlign = Paint.Align.CENTER })
        val addrBox = RectF(PAD, hAddr, W - PAD, hAddr + addrLayout.height + 64f)
        c.drawRoundRect(addrBox, 28f, 28f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = SOFT })
        c.save(); c.translate(PAD + 40f, hAddr + 32f); addrLayout.draw(c); c.restore()

        // Scales the wordmark to a height of 44 while keeping its aspect ratio; when the drawable
        // reports no positive intrinsic height, it falls back to a width of 200.
        ContextCompat.getDrawable(ctx, R.drawable.logo_wordmark)?.mutate()?.let { d ->
            d.setTint(INK); val h = 44; val w = if (d.intrinsicHeight > 0) d.intrinsicWidth * h / d.intrinsicHeight else 200
            d.setBounds(PAD.toInt(), (hFooter + 8f).toInt(), PAD.toInt() + w, (hFooter + 8f).toInt() + h); d.draw(c)
        }
        c.drawText("homepage.example", (W - PAD), hFooter + 44f, paint(SUB, 34f).apply { textAlign = Paint.Align.RIGHT })
        return bmp
    }

    /**
     * takeLast keeps the last six characters of the address, or the whole address if it is
     * shorter.
     */
    private fun fileName(chain: ChainAdapter, address: String): String =
        "BRATEVAN-${chain.tokenStandard}-${address.takeLast(6)}.png"

    /** Export the card to the public Pictures/BRATEVAN album via MediaStore. Returns success. */
    fun saveToGallery(ctx: Context, bmp: Bitmap, chain: ChainAdapter, address: String): Boolean {
        // RELATIVE_PATH and IS_PENDING are only available from Android Q onward, so older versions
        // report failure without trying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        // Any exception in the insert, write or update turns into a false result.
        return runCatching {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName(chain, address))
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BRATEVAN")
                // A pending entry stays hidden from other apps until IS_PENDING is set back to 0
                // after the bytes are written.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val cr = ctx.contentResolver
            // This return exits saveToGallery itself, because the lambda is inline, so a null
            // insert result reports failure.
            val uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            // A failed write removes the pending row, so no empty entry is left in the gallery.
            val written = runCatching { cr.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }.getOrNull()
            // written is null when the stream could not be opened or the write threw.
            if (written == null) { cr.delete(uri, null, null); return false }
            values.clear(); values.put(MediaStore.Images.Media.IS_PENDING, 0); cr.update(uri, values, null, null)
            true
        }.getOrDefault(false)
    }

    /** Build a share Intent carrying the card PNG plus the given text. */
    fun shareIntent(ctx: Context, bmp: Bitmap, chain: ChainAdapter, address: String, text: String): Intent? = runCatching {
        val dir = File(ctx.cacheDir, "share").apply { mkdirs() }
        // The share folder is emptied before each write, so the cache never holds more than the
        // card being shared.
        dir.listFiles()?.forEach { it.delete() } // keep only the latest card
        val f = File(dir, fileName(chain, address))
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority must match a FileProvider the app declares that covers the cache share
        // folder, or getUriForFile throws and the function returns null.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.updates", f)
        // The read-grant flag lets the receiving app open the content URI; any failure along the
        // way yields null instead of an Intent.
        Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, text)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }.getOrNull()
}

/** The network as exchanges list it for a withdrawal, e.g. "TRON (TRC20)". */
internal fun exchangeNetworkName(chain: ChainAdapter): String = "${chain.networkName} (${chain.tokenStandard})"
