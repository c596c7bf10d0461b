package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.wallet.ChainAddress
import com.bratevan.wallet.wallet.SentLog

// Sent-log entry of unknown state for the sender address, if any.
internal suspend fun pendingUnknownEntry(
    model: WalletViewModel,
    chain: ChainAdapter,
    from: ChainAddress,
): SentLog.Entry? =
    model.pendingUnknown(chain, from.address)
