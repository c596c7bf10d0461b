/*
 * Groups two string constants identifying the terms and privacy documents.
 */
package com.bratevan.wallet.ui

object LegalDoc {
    const val TERMS = "terms"
    const val PRIVACY = "privacy"
}
