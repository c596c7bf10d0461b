package com.bratevan.wallet.ui.theme

import androidx.compose.runtime.Composable

/** Bratevan's palette access point: [Tv.c] reads the active one. */
object Tv { val c: BratevanColors @Composable get() = LocalBratevan.current }
