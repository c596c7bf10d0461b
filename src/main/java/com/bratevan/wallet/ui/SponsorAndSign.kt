package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.AaCodec
import com.bratevan.wallet.chain.AaVerify
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.FeeQuote
import com.bratevan.wallet.chain.NetworkConfig
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SponsorException
import com.bratevan.wallet.chain.SponsorSpec
import com.bratevan.wallet.chain.SponsoredTransfer
import com.bratevan.wallet.chain.VerifiedCalls
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.WalletService

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import wallet.core.jni.PrivateKey

/** Build, verify (nonce included) and sign a sponsored op for the fee quote [q].
 *  The signed op is recorded as unsent before it is returned together with its
 *  op hash. Blocking I/O — call off the main thread. */
internal fun sponsorAndSign(signingAccount: Account?, model: WalletViewModel, net: NetworkConfig, p: PreparedTx, q: FeeQuote,
                   spec: SponsorSpec, cred: Credential,
                   opHash: Ref.ObjectRef<String?>): Pair<JSONObject, String> {
    // A missing account fails with the same error as a key that doesn't derive the sender.
    if (signingAccount == null) throw ChainException(Txt.t(R.string.err_address_mismatch))
    // The nonce is fetched here and passed to verify, so the op is checked against the account's
    // current nonce.
    val nonce = SponsoredTransfer.accountNonce(model.client, net, p.from)
    val prepared = SponsoredTransfer.prepare(model.client, net, q)
    val v = try {
        AaVerify.verify(prepared, q, spec, p.from, net.chainId,
            net.usdtContract, nonce)
    } catch (e: SponsorException) {
        // Rewrapped so the caller shows it as a chain message rather than an exception type name.
        throw ChainException(Txt.t(R.string.sponsor_check_failed, e.message))
    }
    // Without an auth item the address is marked as sponsored-used, before signing.
    if (v.authItem == null) model.markSponsoredUsed(p.chain, p.from)
    val key = WalletService.signingKey(model.vault.openWallets(cred), signingAccount, p.chain)
    // A key that doesn't derive the sender address must not sign.
    if (!p.chain.coinType.deriveAddress(key).equals(p.from, ignoreCase = true))
        throw ChainException(Txt.t(R.string.err_address_mismatch))
    val params = SponsoredTransfer.sign(v, key)
    // Persist the signed op as unsent, keyed by its op hash, before it is submitted.
    val h = AaCodec.hexOf(v.opHash)
    model.sentStore.addUnsentSponsored(
        p, h, SponsoredTransfer.encodeRaw(q, params), q.total,
    )
    // Set only after the unsent record is stored.
    opHash.element = h
    return params to h
}
