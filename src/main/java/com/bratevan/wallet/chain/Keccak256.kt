package com.bratevan.wallet.chain

import wallet.core.jni.Hash

/** Keccak-256 through the wallet core. */
object Keccak256 {
    fun hash(data: ByteArray): ByteArray = Hash.keccak256(data)
}
