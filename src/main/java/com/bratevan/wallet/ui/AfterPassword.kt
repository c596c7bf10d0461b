package com.bratevan.wallet.ui

/**
 * Only two values exist, so an exhaustive when needs no else branch.
 */
internal enum class AfterPassword { CREATED, HOME }
