package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.wallet.ChainAddress

import java.math.BigInteger

// Prepares a transfer to the trimmed recipient address.
internal suspend fun prepareTransfer(
    chain: ChainAdapter,
    model: WalletViewModel,
    from: ChainAddress,
    to: String,
    kind: TxKind,
    amount: BigInteger,
): PreparedTx =
    chain.prepareTransfer(model.client, from.address, to.trim(), kind, amount)
