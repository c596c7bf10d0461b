package com.bratevan.wallet.chain

object Chains {
    /**
     * This order is kept in networksForAddress results.
     */
    val all: List<ChainAdapter> = listOf(EthereumAdapter, TronAdapter, BscAdapter)

    /** Networks the entered address belongs to. Ethereum and BSC share an address
     *  format, so an EVM address yields both; Tron yields only Tron. */
    fun networksForAddress(address: String): List<ChainAdapter> =
        all.filter { it.isValidAddress(address) }
}
