package com.bratevan.wallet.chain

import java.math.BigInteger

/** Sun amounts as Long; BigInteger.longValueExact itself needs API 31. */
object TronAmount {
    fun longValueExact(v: BigInteger): Long {
        if (v.bitLength() > 63) throw ArithmeticException("BigInteger out of long range")
        return v.toLong()
    }
}
