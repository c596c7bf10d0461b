/*
 * Compose building blocks for the wallet's screens, each taking its colors from fields of Tv.c
 * read during composition. TvPage is the frame: a fixed top slot, a scrolling body that takes all
 * leftover height, and a pinned bottom slot. Callers fill these with TopBar, H1, Lead, FieldLabel,
 * TvField, Segmented and TvButton. Only TvButton and TvField keep state of their own, a remembered
 * MutableInteractionSource that drives the press scale or the focus border. Every value and
 * callback is hoisted to the caller. avatarSeed is a plain function that returns the first address
 * string, or an empty string when the list is null or empty.
 */
package com.bratevan.wallet.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv
import com.bratevan.wallet.wallet.ChainAddress

/**
 * Reusable UI primitives.
 */

val LtrText = TextStyle(textDirection = TextDirection.Ltr)

/** The looks of [TvButton]: filled PRIMARY and SECONDARY, compact TEXT and DANGER. */
enum class BtnKind { PRIMARY, SECONDARY, TEXT, DANGER }

/**
 * Composable shorthand for stringResource, so it can only be called during composition. The spread
 * operator hands each element of args to the resource as a separate format argument; TopBar uses
 * it for the back icon's description.
 */
@androidx.compose.runtime.Composable
fun tr(@androidx.annotation.StringRes id: Int, vararg args: Any): String =
    androidx.compose.ui.res.stringResource(id, *args)

/**
 * Material Button restyled per BtnKind. One remembered interaction source is given to the Button
 * and is also read for its pressed state, so a press visibly shrinks the button while held.
 */
@androidx.compose.runtime.Composable
fun TvButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    kind: BtnKind = BtnKind.PRIMARY,
    leading: Int? = null,
) {
    val c = Tv.c
    // Remembered so the same source survives recomposition; a fresh one each time would drop the
    // pressed state mid-press.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // Animates between 1 and 0.98 over a 120 ms tween whenever pressed flips, so releasing springs
    // back along the same curve.
    val scale by animateFloatAsState(
        if (pressed) 0.98f else 1f, tween(120), label = "press",
    )
    // Destructures a Pair into container and content colors. TEXT and DANGER both have a
    // transparent container and differ only in text color.
    val (bg, fg) = when (kind) {
        BtnKind.PRIMARY -> c.btn to c.btnText
        BtnKind.SECONDARY -> c.weak to c.text
        BtnKind.TEXT -> Color.Transparent to c.link
        BtnKind.DANGER -> Color.Transparent to c.bad
    }
    // Compact kinds get a 44dp minimum height instead of 52, corner radius 12 instead of 14 and a
    // 15sp instead of 16sp label. Their disabled container also stays transparent.
    val compact = kind == BtnKind.TEXT || kind == BtnKind.DANGER
    val height = if (compact) 44.dp else 52.dp
    val shape = RoundedCornerShape(if (compact) 12.dp else 14.dp)
    // heightIn only sets a minimum, so a two-line label can grow the button. graphicsLayer scales
    // the drawing, not the layout, so neighbours do not move when it is pressed.
    Button(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = height)
            .graphicsLayer { scaleX = scale; scaleY = scale },
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = bg,
            contentColor = fg,
            disabledContainerColor = if (compact) Color.Transparent else c.dis,
            disabledContentColor = c.disText,
        ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
        interactionSource = src,
    ) {
        // leading is a drawable resource id. The icon has no content description, so accessibility
        // announces only the text.
        if (leading != null) {
            Icon(
                painterResource(leading), contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(8.dp))
        }
        // At default font scale, two 20sp lines take 40, which equals the 52dp height minus 6dp
        // top and bottom padding. Longer labels are cut with an ellipsis after the second line.
        Text(
            text,
            fontSize = if (compact) 15.sp else 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/** Standard screen scaffold: optional header + scroll body + optional sticky CTA, keyboard-safe. */
@androidx.compose.runtime.Composable
fun TvPage(
    top: @androidx.compose.runtime.Composable () -> Unit = {},
    bottom: @androidx.compose.runtime.Composable ColumnScope.() -> Unit = {},
    content: @androidx.compose.runtime.Composable ColumnScope.() -> Unit,
) {
    // The background is applied before safeDrawingPadding, so the color fills behind the system
    // bars while the slots are inset away from them and from the keyboard.
    val c = Tv.c
    Column(
        Modifier
            .fillMaxSize()
            .background(c.bg)
            .safeDrawingPadding()
    ) {
        // The top slot gets no horizontal padding here; TopBar adds its own 12dp.
        top()
        // weight(1f) gives the body only the height left after top and bottom are measured, so the
        // bottom stays pinned and the body scrolls. rememberScrollState keeps the offset across
        // recompositions.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) { content() }
        // This padding applies even with the default empty bottom, so a page without actions still
        // reserves 28dp (8 top + 20 bottom) above the inset edge.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, top = 8.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) { bottom() }
    }
}

/**
 * Row of three slots: a 44dp leading slot, a weighted centre and a 44dp trailing slot. The spacers
 * fill a slot when the back button or actions are absent, so the centre keeps equal margins and
 * stays centred.
 */
@androidx.compose.runtime.Composable
fun TopBar(
    onBack: (() -> Unit)?,
    title: String? = null,
    step: Int = 0,
    steps: Int = 3,
    actions: (@androidx.compose.runtime.Composable () -> Unit)? = null,
) {
    val c = Tv.c
    Row(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A null onBack hides the button entirely. The "back" test tag lets UI tests find it.
        if (onBack != null) {
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .size(44.dp)
                    .testTag("back"),
            ) {
                Icon(
                    painterResource(R.drawable.ic_back),
                    contentDescription = tr(R.string.back),
                    tint = c.text,
                )
            }
        } else {
            Spacer(Modifier.width(44.dp))
        }
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
            // A positive step takes precedence, and the title is then ignored even if given; step
            // 0 or below shows the title.
            if (step > 0) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Fills bars up to step. For example, step=2 and steps=3 give two accent bars
                    // and one weak bar. A step above steps fills them all, and steps below 1 gives
                    // an empty range and no bars.
                    for (i in 1..steps) {
                        Box(
                            Modifier
                                .weight(1f)
                                .height(4.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(if (i <= step) c.accent else c.weak)
                        )
                    }
                }
            } else if (title != null) {
                Text(
                    title,
                    color = c.text,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (actions != null) {
            // The actions are boxed in the same 44dp size as the spacer, so larger content is
            // constrained to that slot.
            Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) { actions() }
        } else {
            Spacer(Modifier.width(44.dp))
        }
    }
}

/**
 * The padding is chained after the caller's modifier, so it sits inside whatever size or padding
 * the caller sets, adding 20dp above and 8dp below.
 */
@androidx.compose.runtime.Composable
fun H1(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier.padding(top = 20.dp, bottom = 8.dp),
        color = Tv.c.text,
        fontSize = 26.sp,
        fontWeight = FontWeight.ExtraBold,
        lineHeight = 34.sp,
    )
}

/**
 * Secondary-colored body text with a loose 24sp line height for paragraphs under an H1.
 */
@androidx.compose.runtime.Composable
fun Lead(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier,
        color = Tv.c.sub,
        fontSize = 15.sp,
        lineHeight = 24.sp,
    )
}

/**
 * BasicTextField drawn through a custom decorationBox, with a placeholder, an optional trailing
 * slot and a border that reflects error or focus.
 */
@androidx.compose.runtime.Composable
fun TvField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    isError: Boolean = false,
    singleLine: Boolean = true,
    minLines: Int = 1,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: androidx.compose.ui.text.input.VisualTransformation =
        androidx.compose.ui.text.input.VisualTransformation.None,
    textStyle: TextStyle = TextStyle(fontSize = 16.sp),
    trailing: @androidx.compose.runtime.Composable (() -> Unit)? = null,
) {
    val c = Tv.c
    val src = remember { MutableInteractionSource() }
    // Reads focus from the same source handed to BasicTextField below; without passing it there,
    // focused would never become true.
    val focused by src.collectIsFocusedAsState()
    // Error wins over focus, so a focused field in error shows c.bad. The transparent case still
    // draws the 1.5dp border, which keeps the field the same size in every state.
    val border = when {
        isError -> c.bad
        focused -> c.accent
        else -> Color.Transparent
    }
    val shape = RoundedCornerShape(12.dp)
    // The textStyle is copied with c.text as its color, so any color set in the caller's style is
    // replaced. fillMaxWidth is appended to the caller's modifier.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = textStyle.copy(color = c.text),
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        minLines = minLines,
        visualTransformation = visualTransformation,
        interactionSource = src,
        cursorBrush = SolidColor(c.accent),
        decorationBox = { inner ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(c.card)
                    .border(width = 1.5.dp, color = border, shape = shape)
                    .padding(start = 16.dp, end = if (trailing != null) 4.dp else 16.dp, top = 14.dp, bottom = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The placeholder sits under the live text in the same Box and shows only while
                // value is empty. Text's color parameter overrides the style's color, so it draws
                // in c.sub, and visualTransformation does not apply to it.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    if (value.isEmpty() && placeholder.isNotEmpty()) {
                        Text(placeholder, color = c.sub, style = textStyle)
                    }
                    inner()
                }
                // The end padding drops to 4dp when trailing is present, so a trailing button sits
                // close to the edge. The field text keeps the weighted space before it.
                trailing?.invoke()
            }
        },
    )
}

/**
 * Label above a field; its 8dp bottom padding is the gap to the TvField below.
 */
@androidx.compose.runtime.Composable
fun FieldLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier.padding(bottom = 8.dp),
        color = Tv.c.text,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Token mark with an optional badge at the bottom-end corner. */
@androidx.compose.runtime.Composable
fun TokenIcon(token: Int, badge: Int? = null, size: Dp = 40.dp) {
    val c = Tv.c
    // The box is exactly size, but the badge is offset 3dp past its bottom-end corner. Offset does
    // not change layout, so the badge overhangs the box without pushing neighbours.
    Box(Modifier.size(size)) {
        Image(
            painterResource(token), contentDescription = null,
            modifier = Modifier.size(size).clip(CircleShape),
        )
        if (badge != null) {
            // The badge is 0.42 of size, e.g. 16.8dp for the default 40dp. It gets a c.bg fill and
            // a 2dp c.bg ring that separates it from the token image.
            Image(
                painterResource(badge), contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = 3.dp, y = 3.dp)
                    .size(size * 0.42f)
                    .clip(CircleShape)
                    .background(c.bg)
                    .border(2.dp, c.bg, CircleShape),
            )
        }
    }
}

/** Small status line: glyph + value text. */
@androidx.compose.runtime.Composable
fun StatusLine(
    icon: Int,
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // Top alignment plus the icon's 2dp top padding lines the glyph up with the first line when
    // the text wraps.
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            painterResource(icon), contentDescription = null,
            modifier = Modifier.size(16.dp).padding(top = 2.dp),
            tint = color,
        )
        // weight with fill=false lets long text wrap within the row, while short text keeps only
        // its own width.
        Text(
            text,
            modifier = Modifier.weight(1f, fill = false),
            color = color,
            fontSize = 13.sp,
            lineHeight = 20.sp,
        )
    }
}

/** Themed toggle. */
@androidx.compose.runtime.Composable
fun TvSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    val c = Tv.c
    // The thumb is white and the border transparent in both states, so only the track color
    // (c.accent or c.track) shows the change.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = c.accent,
            checkedBorderColor = Color.Transparent,
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = c.track,
            uncheckedBorderColor = Color.Transparent,
        ),
    )
}

/** Segmented control of equal-width options; label + state always shown. */
@androidx.compose.runtime.Composable
fun <T> Segmented(
    options: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    icon: ((T) -> Int)? = null,
    tagPrefix: String = "seg_",
) {
    // A 4dp inset card whose options sit 4dp apart.
    val c = Tv.c
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.card)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Highlighting uses ==, so selected must equal one option for any pill to show. Each test
        // tag is tagPrefix plus the label, so two options with the same label share a tag.
        options.forEach { o ->
            val on = o == selected
            Row(
                Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (on) c.pill else Color.Transparent)
                    .selectable(selected = on, onClick = { onSelect(o) }, role = Role.Tab)
                    .testTag(tagPrefix + label(o)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // icon maps each option to a drawable id, clipped to a circle and shown before the
                // label.
                if (icon != null) {
                    Image(
                        painterResource(icon(o)), contentDescription = null,
                        modifier = Modifier.size(18.dp).clip(CircleShape),
                    )
                    Spacer(Modifier.width(6.dp))
                }
                Text(
                    label(o),
                    color = if (on) c.text else c.sub,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Text link in a compact 40dp text button. */
@androidx.compose.runtime.Composable
fun LinkText(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Fixed 40dp height with only 4dp horizontal padding, so the link sits almost flush with the
    // surrounding text column.
    TextButton(
        onClick = onClick,
        modifier = modifier.height(40.dp),
        contentPadding = PaddingValues(horizontal = 4.dp),
    ) {
        Text(text, color = Tv.c.link, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Heading of a section of a page, above the card or rows it names. */
@androidx.compose.runtime.Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    // Same 20dp above and 8dp below as H1, but in the smaller secondary style, so sections stack
    // with a consistent rhythm.
    Text(
        text,
        modifier = modifier.padding(top = 20.dp, bottom = 8.dp),
        color = Tv.c.sub,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Seed text of an account's avatar: its first address, so every view of one account draws the same art. */
fun avatarSeed(addrs: List<ChainAddress>?): String = addrs?.firstOrNull()?.address ?: ""
