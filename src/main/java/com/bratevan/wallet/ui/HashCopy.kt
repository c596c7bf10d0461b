/*
 * Renders a copy button that puts the transaction hash on the clipboard, then briefly swaps to a
 * check icon and confirmation label. One copied flag drives icon, label and tint together; the
 * click sets it and a keyed effect clears it after two seconds.
 */
package com.bratevan.wallet.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.Tv
import kotlinx.coroutines.delay

@Composable
fun HashCopyButton(hash: String, modifier: Modifier = Modifier) {
    val clipboard = LocalClipboardManager.current
    // Keyed on hash, so a new hash starts with copied false instead of showing the previous
    // confirmation.
    var copied by remember(hash) { mutableStateOf(false) }
    // A second click while copied is already true leaves the keys unchanged, so the timer is not
    // restarted and still runs from the first click.
    LaunchedEffect(copied, hash) { if (copied) { delay(2_000); copied = false } }
    IconButton(
        onClick = { clipboard.setText(AnnotatedString(hash)); copied = true },
        modifier = modifier.size(48.dp).testTag("copy_tx_hash"),
        enabled = hash.isNotBlank(),
    ) {
        val icon = painterResource(if (copied) R.drawable.ic_check else R.drawable.ic_copy)
        val label = tr(if (copied) R.string.copied else R.string.copy_tx_hash)
        val tint = if (copied) Tv.c.ok else Tv.c.link
        Icon(
            painter = icon,
            contentDescription = label,
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
    }
}
