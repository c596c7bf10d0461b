/*
 * Defines an enum with exactly two constants, CREATED and HOME.
 */
package com.bratevan.wallet.ui

enum class AfterPassword { CREATED, HOME }
