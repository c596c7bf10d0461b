/*
 * Holds a native amount and a usdt amount together as one value.
 */
package com.bratevan.wallet.chain

import java.math.BigInteger

/**
 * As a data class, two Balances are equal when both amounts are equal.
 */
data class Balances(val native: BigInteger, val usdt: BigInteger)
