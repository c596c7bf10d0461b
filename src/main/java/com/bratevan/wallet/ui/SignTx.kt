package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.SignedTx
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.Account
import com.bratevan.wallet.wallet.Credential
import com.bratevan.wallet.wallet.WalletService
import kotlin.jvm.internal.Ref

/** Confirms the signing account still maps to the prepared sender, then signs and
 * persists the batch as unsent. */
internal fun WalletViewModel.signTx(
    signingAccount: Account?,
    cred: Credential,
    p: PreparedTx,
    saved: Ref.ObjectRef<SignedTx?>,
): SignedTx {
    // A missing account fails with the same mismatch error as a wrong key.
    signingAccount ?: throw ChainException(Txt.t(com.bratevan.wallet.R.string.err_address_mismatch))
    val key = WalletService.signingKey(vault.openWallets(cred), signingAccount, p.chain)
    // Compared ignoring case, so mixed-case address formatting does not cause a false mismatch.
    if (!p.chain.coinType.deriveAddress(key).equals(p.from, ignoreCase = true)) {
        throw ChainException(Txt.t(com.bratevan.wallet.R.string.err_address_mismatch))
    }
    val signed = p.chain.sign(client, p, key)
    // Record the signed batch as unsent before handing it back.
    sentStore.addUnsent(p, signed)
    // Set only after the unsent entry is stored, so a caller holding it has an entry to forget.
    saved.element = signed
    return signed
}
