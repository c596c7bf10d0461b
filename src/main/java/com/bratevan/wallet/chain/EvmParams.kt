/*
 * Holds the nonce, fee and call fields that prepare fixes and EvmSigner.sign reads directly.
 */
package com.bratevan.wallet.chain

import java.math.BigInteger

data class EvmParams(
    val nonce: BigInteger,
    val gasPrice: BigInteger,
    val gasLimit: BigInteger,
    val callTo: String,
    val dataHex: String,
)
