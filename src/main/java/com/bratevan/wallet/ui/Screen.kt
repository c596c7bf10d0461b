package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.wallet.ChainAddress

/** Where we are in the flow. Top-level screens plus sub-flows. */
sealed interface Screen {
    data object Unlock : Screen
    data object Welcome : Screen
    data object CreateIntro : Screen
    // mnemonic redacted from toString
    data class ShowMnemonic(val words: List<String>) : Screen {
        /**
         * Redaction only affects toString. equals, hashCode, copy and component functions still
         * expose the words.
         */
        override fun toString() = "ShowMnemonic(words=<hidden>)"
    }
    /**
     * The custom toString drops positions as well as words, so a log line shows neither the phrase
     * nor which words are being checked.
     */
    data class VerifyMnemonic(val words: List<String>, val positions: List<Int>) : Screen {
        override fun toString() = "VerifyMnemonic(words=<hidden>)"
    }
    // mnemonic redacted from toString
    data class SetPassword(val mnemonic: String?, val next: AfterPassword) : Screen {
        /**
         * Only the mnemonic is hidden; next is still printed.
         */
        override fun toString() = "SetPassword(mnemonic=<hidden>, next=$next)"
    }
    data object Import : Screen
    data class Created(val addresses: List<ChainAddress>) : Screen
    data class Error(val message: String) : Screen
    data object Loading : Screen

    /** Main wallet screen. */
    data class Home(val addresses: List<ChainAddress>) : Screen

    /** Pushed over Home: import another wallet. */
    data class ImportWallet(val home: Home) : Screen

    data class Send(
        val home: Home,
        val from: ChainAddress,
        val kind: TxKind,
        val prefillTo: String = "",
        val prefillAmount: String = "",
    ) : Screen
    /**
     * payable ignores sponsorOk and rentOk unless that quote or offer is present. With nativeOk
     * false and sponsor null, it is false even though sponsorOk defaults to true.
     */
    data class Confirm(
        val home: Home,
        val tx: com.bratevan.wallet.chain.PreparedTx,
        val duplicate: Boolean = false,
        val recipient: com.bratevan.wallet.ui.RecipientInfo? = null,
        /** Fee-sponsor route vs paying native gas directly. */
        val sponsor: FeeQuote? = null,
        val useSponsor: Boolean = false,
        val nativeOk: Boolean = true,
        /** TRON: rental-priced fee route vs burning TRX. */
        val rent: com.bratevan.wallet.chain.TronSponsor.RentOffer? = null,
        val useRent: Boolean = false,
        val sponsorOk: Boolean = true,
        val rentOk: Boolean = true,
        /** Whether the native-fee figures are estimates. */
        val nativeEstimated: Boolean = true,
        /** Amount needed on the native chain itself to pay the fee directly. */
        val nativeNeed: java.math.BigInteger? = null,
        /** Another account that could pay the fee, if any. */
        val best: String? = null,
    ) : Screen {
        /** Payable when any fee route is available. */
        val payable get() = nativeOk || (sponsor != null && sponsorOk) || (rent != null && rentOk)
    }
    /**
     * Like Send and Confirm, this keeps the Home it was opened from.
     */
    data class TxResult(
        val home: Home, val tx: com.bratevan.wallet.chain.PreparedTx, val txid: String,
        val uncertain: Boolean = false,
        /** Quote of the sponsored route, if it was used. */
        val sponsor: FeeQuote? = null,
        /** False when no chain hash is known for the submission. */
        val hashKnown: Boolean = true,
        /** The fee when the rental route was used. */
        val rentFee: java.math.BigInteger? = null,
    ) : Screen
    /** Pushed over Home: reveal one address's mnemonic. */
    data class ViewMnemonic(
        val home: Home,
        /** Redacted from toString. */
        val words: List<String>,
        /** Revealing a private key instead of the phrase. */
        val privateKey: Boolean = false,
    ) : Screen {
        /**
         * Only the privateKey flag is printed. When it is true, words carries key material instead
         * of a phrase, so it stays hidden either way.
         */
        override fun toString() =
            "ViewMnemonic(words=<hidden>, privateKey=$privateKey)"
    }
    /** Pushed over Home: receive address. */
    data class Receive(val home: Home, val index: Int) : Screen
    /** Pushed over Home: full details of one transfer. */
    data class Transaction(val home: Home, val entry: ChainRecord) : Screen
    /** A simple legal/about text page. */
    data class Legal(val doc: String, val back: Screen) : Screen
    /** Why the fee can't be paid and how much is missing. */
    data class FeeHelp(
        val home: Home,
        val chainId: String,
        val need: java.math.BigInteger?,
        val back: Screen,
    ) : Screen
}
