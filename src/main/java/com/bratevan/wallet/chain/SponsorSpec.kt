/*
 * Immutable sponsor settings: name, fee recipient and a BigInteger maximum total.
 */
package com.bratevan.wallet.chain

import java.math.BigInteger

data class SponsorSpec(val name: String, val feeRecipient: String, val maxTotal: BigInteger)
