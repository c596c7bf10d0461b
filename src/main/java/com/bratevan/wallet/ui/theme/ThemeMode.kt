/*
 * Lists the three theme choices a user can pick, each with a string resource for its label.
 */
package com.bratevan.wallet.ui.theme

import androidx.annotation.StringRes
import com.bratevan.wallet.R

/** Preferencia de tema. */
enum class ThemeMode(@StringRes val label: Int) {
    SYSTEM(R.string.theme_system),
    LIGHT(R.string.theme_light),
    DARK(R.string.theme_dark),
}
