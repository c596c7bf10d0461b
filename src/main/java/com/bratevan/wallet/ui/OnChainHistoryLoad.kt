package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.TxRecord
import com.bratevan.wallet.wallet.ChainAddress

// Load on-chain history records for one address.
internal suspend fun onChainHistoryLoad(
    model: WalletViewModel,
    chain: ChainAdapter,
    a: ChainAddress,
): List<TxRecord> = chain.fetchHistory(model.client, a.address)
