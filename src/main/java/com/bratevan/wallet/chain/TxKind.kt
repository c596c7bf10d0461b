/*
 * Separates USDT transfers from native-coin transfers; feeNeeded adds the sent amount to the
 * required balance only for NATIVE.
 */
package com.bratevan.wallet.chain

enum class TxKind { USDT, NATIVE }
