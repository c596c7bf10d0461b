/*
 * Draws a scan icon button whose only effect is to set a caller-owned flag to true. Whoever holds
 * the MutableState decides what scanning means and when to reset the flag.
 */
package com.bratevan.wallet.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.BratevanColors

internal class ImportScanAction(
    private val scanning: MutableState<Boolean>,
    private val colors: BratevanColors,
) {
    @Composable
    operator fun invoke() {
        // The click never clears the flag, so repeated taps while it is already true change
        // nothing.
        IconButton(
            onClick = { scanning.value = true },
            modifier = Modifier.size(44.dp).testTag("import_scan"),
        ) {
            // The 22dp icon sits inside a 44dp touch target and is tinted with the palette's text
            // color.
            Icon(
                painterResource(R.drawable.ic_scan),
                contentDescription = tr(R.string.import_scan),
                tint = colors.text,
                modifier = Modifier.size(22.dp),
            )
        }
    }
}
