/*
 * Draws a deterministic circular avatar from a text seed. The seed is hashed once per seedText
 * into 32 bytes. A style index, given or derived from the hash, is folded into 0..COUNT-1. Inside
 * a circle-clipped square Canvas, three distinct palette colors are picked from the hash, and the
 * bytes and colors go to one of six renderers. Each renderer reads fixed byte positions through
 * byteAt and scales everything from the canvas width, so the same seed and style always give the
 * same picture.
 */
package com.bratevan.wallet.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp

/** Deterministic avatar art. */
@Composable
fun Avatar(seedText: String, style: Int?, size: Dp, modifier: Modifier = Modifier) {
    val b = remember(seedText) { Avatars.seed(seedText) }
    // The double modulo also maps negative styles into range, e.g. -1 gives (-1 % 6 + 6) % 6 = 5
    // (mosaic) and 8 gives 2 (rings).
    val s = ((style ?: Avatars.defaultStyle(seedText)) % Avatars.COUNT + Avatars.COUNT) % Avatars.COUNT
    Canvas(modifier.size(size).clip(CircleShape)) {
        val c = pickColors(b)
        when (s) {
            0 -> pixel(this, b, c)
            1 -> tiles(this, b, c)
            2 -> rings(this, b, c)
            3 -> orbit(this, b, c)
            4 -> stripes(this, b, c)
            else -> mosaic(this, b, c)
        }
    }
}

// Three distinct palette colors drawn deterministically from the seed.
private fun pickColors(b: ByteArray): List<Color> {
    val pal = Avatars.palette
    val out = mutableListOf<Color>()
    var i = 0
    while (out.size < 3) {
        // Bytes are read cyclically and masked to 0..255, so byte -1 becomes 255 and selects
        // palette index 255 % 10 = 5.
        val v = b[i++ % b.size].toInt() and 0xff
        val c = pal[v % pal.size]
        if (c !in out) out.add(c)
        // After 64 reads, each further pass appends the palette entry at the current list size
        // until three colors exist, so the loop always ends.
        if (i > 64) out.add(pal[out.size]) // fallback when the seed yields too few distinct colors
    }
    return out
}

/**
 * Wraps any index onto the hash and returns the byte unsigned, 0..255.
 */
private fun byteAt(b: ByteArray, i: Int) = b[i % b.size].toInt() and 0xff

// 0 pixel — a 5x5 mirror-symmetric blocky identicon.
private fun pixel(scope: DrawScope, b: ByteArray, c: List<Color>) {
    val gx = 5; val gy = 5
    scope.drawRect(Color.White) // white background
    scope.drawRect(c[0].copy(alpha = 0.14f))
    // With width 100, pad is 18 and each cell 64 / 5 = 12.8 wide.
    val pad = scope.size.width * 0.18f
    val cs = (scope.size.width - pad * 2) / gx
    // Only columns 0..2 are decided by bytes 3..17; each is mirrored to column 4 - col, and
    // distinct stops the middle column being drawn twice.
    for (row in 0 until gy) for (col in 0 until (gx + 1) / 2) {
        if (byteAt(b, row * 3 + col + 3) % 2 != 0) {
            listOf(col, gx - 1 - col).distinct().forEach { x ->
                scope.drawRect(c[0], Offset(x * cs + pad, row * cs + pad),
                    androidx.compose.ui.geometry.Size(cs + 0.5f, cs + 0.5f))
            }
        }
    }
}

// 1 quadrants — four cells, each with a wedge, half-disc, triangle or dot.
private fun tiles(scope: DrawScope, b: ByteArray, c: List<Color>) {
    val half = scope.size.width / 2f
    for (i in 0 until 4) {
        val x = (i % 2) * half; val y = (i / 2) * half
        // The second color's index is offset from the first by 1 or 2 mod 3, so the two colors
        // never share an index.
        val c1 = c[byteAt(b, i + 4) % 3]; val c2 = c[(byteAt(b, i + 4) + 1 + byteAt(b, i + 8) % 2) % 3]
        scope.drawRect(c1, Offset(x, y), androidx.compose.ui.geometry.Size(half + 0.5f, half + 0.5f))
        when (byteAt(b, i + 12) % 4) {
            // A quarter-pie of radius half centered on one cell corner; the start angle q*90 is
            // paired with that corner so the wedge always sweeps into the cell.
            0 -> scope.drawArc(c2, ((byteAt(b, i + 16) % 4) * 90f), 90f, true,
                Offset(x + (if (byteAt(b, i + 16) % 4 in 1..2) half else 0f) - half, y + (if (byteAt(b, i + 16) % 4 >= 2) half else 0f) - half),
                androidx.compose.ui.geometry.Size(half * 2, half * 2))
            // Half of a cell-sized oval, rotated in steps of 90 degrees by the same byte.
            1 -> scope.drawArc(c2, ((byteAt(b, i + 16) % 4) * 90f), 180f, true,
                Offset(x, y), androidx.compose.ui.geometry.Size(half, half))
            2 -> {
                val p = Path()
                when (byteAt(b, i + 16) % 4) {
                    0 -> { p.moveTo(x, y); p.lineTo(x + half, y); p.lineTo(x, y + half) }
                    1 -> { p.moveTo(x, y); p.lineTo(x + half, y); p.lineTo(x + half, y + half) }
                    2 -> { p.moveTo(x + half, y); p.lineTo(x + half, y + half); p.lineTo(x, y + half) }
                    else -> { p.moveTo(x, y); p.lineTo(x + half, y + half); p.lineTo(x, y + half) }
                }
                p.close(); scope.drawPath(p, c2)
            }
            else -> scope.drawCircle(c2, half * 0.32f, Offset(x + half / 2, y + half / 2))
        }
    }
}

// 2 bullseye — concentric target with an off-center glossy dot.
private fun rings(scope: DrawScope, b: ByteArray, c: List<Color>) {
    val w = scope.size.width
    scope.drawRect(c[0])
    // Each offset ranges from -0.125w (byte 0) to +0.125w (byte 255).
    val dx = ((byteAt(b, 5) / 255f) - 0.5f) * w * 0.25f; val dy = ((byteAt(b, 6) / 255f) - 0.5f) * w * 0.25f
    val cx = w / 2 + dx; val cy = w / 2 + dy
    scope.drawCircle(c[1], w * 0.42f, Offset(cx, cy))
    scope.drawCircle(c[0], w * 0.30f, Offset(cx, cy))
    // Subtracting the offset moves this disc back toward the canvas center, and the white dot
    // lands exactly at w/2, w/2.
    scope.drawCircle(c[2], w * 0.20f, Offset(cx - dx * 0.6f, cy - dy * 0.6f))
    scope.drawCircle(Color.White, w * 0.08f, Offset(cx - dx, cy - dy))
}

// 3 orbit — a mini planet/horizon scene.
private fun orbit(scope: DrawScope, b: ByteArray, c: List<Color>) {
    val w = scope.size.width
    scope.drawRect(c[0])
    // DrawScope.rotate pivots on the canvas center, so the scene turns in quarter steps.
    scope.rotate(90f * (byteAt(b, 7) % 4)) {
        drawRect(c[2], Offset(0f, w * 0.62f), androidx.compose.ui.geometry.Size(w, w * 0.38f))
        // The planet's x position ranges from 0.35w to 0.55w.
        drawCircle(c[1], w * 0.30f, Offset((byteAt(b, 8) / 255f * 0.2f + 0.35f) * w, w * 0.48f))
        drawCircle(Color.White, w * 0.11f, Offset(w * 0.72f, w * 0.26f))
    }
}

// 4 stripes — a 6-band flag at a deterministic angle.
private fun stripes(scope: DrawScope, b: ByteArray, c: List<Color>) {
    val w = scope.size.width
    val angles = listOf(0f, 30f, 45f, 60f, 90f, 120f, 135f, 150f)
    scope.rotate(angles[byteAt(b, 9) % angles.size]) {
        // Bands are 0.32w high and the block reaches at least 0.8w from the center in every
        // direction, so no corner is left unpainted at any angle.
        val band = (w * 1.6f) / 5f
        repeat(6) { i -> drawRect(c[i % 3], Offset(-w * 0.3f, -w * 0.3f + i * band),
            androidx.compose.ui.geometry.Size(w * 1.6f, band + 0.5f)) }
    }
}

// 5 mosaic — 3x3 grid of diagonally split two-color cells.
private fun mosaic(scope: DrawScope, b: ByteArray, c: List<Color>) {
    val cell = scope.size.width / 3f
    for (i in 0 until 9) {
        val x = (i % 3) * cell; val y = (i / 3) * cell
        // Same offset trick as tiles: the triangle color always differs from the cell color.
        val ca = c[byteAt(b, i + 10) % 3]; val cb = c[(byteAt(b, i + 10) + 1) % 3]
        scope.drawRect(ca, Offset(x, y), androidx.compose.ui.geometry.Size(cell + 0.5f, cell + 0.5f))
        val p = Path()
        // An even byte fills the upper-left triangle; an odd byte fills the upper-right one.
        if (byteAt(b, i + 20) % 2 == 0) { p.moveTo(x, y); p.lineTo(x + cell + 0.5f, y); p.lineTo(x, y + cell + 0.5f) }
        else { p.moveTo(x + cell + 0.5f, y); p.lineTo(x + cell + 0.5f, y + cell + 0.5f); p.lineTo(x, y) }
        p.close(); scope.drawPath(p, cb)
    }
}
