package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.wallet.ChainAddress

/** A (chain address, asset kind) pair; the tag is a key unique to the chain and asset. */
internal data class AssetRow(val addr: ChainAddress, val kind: TxKind) {
    val chain: ChainAdapter get() = addr.chain
    /**
     * Any kind other than USDT uses the chain's native symbol and decimals.
     */
    val symbol get() = if (kind == TxKind.USDT) "USDT" else chain.nativeSymbol
    val decimals get() = if (kind == TxKind.USDT) chain.usdtDecimals else chain.nativeDecimals
    /**
     * Yields "<chain id>_usdt" for USDT, otherwise "<chain id>_native".
     */
    val tag get() = "${chain.id}_${if (kind == TxKind.USDT) "usdt" else "native"}"
}
