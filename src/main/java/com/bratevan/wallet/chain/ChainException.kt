package com.bratevan.wallet.chain

/** Human-readable signing / validation failure surfaced to the UI. */
open class ChainException(message: String) : Exception(message)
