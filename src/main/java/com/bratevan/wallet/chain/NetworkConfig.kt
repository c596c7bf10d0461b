/*
 * Immutable per-network settings for chain access, explorer links and optional gas sponsorship,
 * with a display label taken from a text resource.
 */
package com.bratevan.wallet.chain

import com.bratevan.wallet.i18n.Txt

data class NetworkConfig(
    val labelRes: Int,
    val proxyPath: String,
    val usdtContract: String,
    val usdtDecimals: Int,
    val explorerAddressUrl: String,
    val explorerTxUrl: String,
    val isTestnet: Boolean,
    val chainId: Long = 0,
    val sponsor: SponsorSpec? = null,  // sponsored-gas config; null when the network has none
) {
    /**
     * Resolved through Txt.t on every read, not stored.
     */
    val label: String get() = Txt.t(labelRes)
}
