package com.bratevan.wallet.chain

/**
 * The request failed in a way that leaves its outcome uncertain.
 */
class NetworkUncertainException(message: String) : ChainException(message)
