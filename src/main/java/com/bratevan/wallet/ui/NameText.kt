package com.bratevan.wallet.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.bratevan.wallet.chain.MiddleEllipsis

/**
 * Single-line text that fits its container by **dropping middle
 * characters** instead of cutting off the tail, so the head and tail of the
 * name stay visible. Non-scrolling and non-animated.
 *
 * `softWrap=false` + `maxLines=1` are used both for measuring and for drawing,
 * so Compose's verdict and ours agree. Everything is measured from the
 * container width and the actual text style (via [rememberTextMeasurer]).
 */
@Composable
fun MiddleEllipsisText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
) {
    // The style Text draws with: the local text style with these parameters merged over it. Rebuilt on
    // every recomposition, but TextStyle compares by value, so the remember below only recomputes when
    // the style actually changes.
    val style = LocalTextStyle.current.merge(TextStyle(color = color, fontSize = fontSize, fontWeight = fontWeight))
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(modifier) {
        // Pixels, the same unit as the measured size.width it is compared against.
        val maxW = constraints.maxWidth
        val shown = remember(text, maxW, style) {
            // Infinite width: nothing to measure against -> never drop anything.
            if (maxW == Int.MAX_VALUE) text
            else MiddleEllipsis.fit(text) {
                // Fits only when the candidate's single-line pixel width is at most maxW.
                measurer.measure(it, style, softWrap = false, maxLines = 1).size.width <= maxW
            }
        }
        // The tail ellipsis still applies if the shown string is wider than the box.
        Text(
            shown, color = color, fontSize = fontSize, fontWeight = fontWeight,
            overflow = TextOverflow.Ellipsis, maxLines = 1, softWrap = false,
        )
    }
}
