/*
 * Draws an eye icon button that flips a caller-owned visibility flag. The icon and its label are
 * both read from that same flag, so they reflect the action the next tap performs.
 */
package com.bratevan.wallet.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bratevan.wallet.R
import com.bratevan.wallet.ui.theme.BratevanColors

internal class PasswordToggleAction(
    private val show: MutableState<Boolean>,
    private val colors: BratevanColors,
) {
    @Composable
    operator fun invoke() {
        // Each tap negates the current value, so successive taps alternate between showing and
        // hiding.
        IconButton(
            onClick = { show.value = !show.value },
            modifier = Modifier.size(44.dp),
        ) {
            // While the flag is true, the crossed-eye icon and the hide label appear; otherwise
            // the open eye and the show label appear.
            Icon(
                painterResource(
                    if (show.value) R.drawable.ic_eye_off else R.drawable.ic_eye,
                ),
                contentDescription = tr(
                    if (show.value) R.string.pw_hide else R.string.pw_show,
                ),
                tint = colors.sub,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
