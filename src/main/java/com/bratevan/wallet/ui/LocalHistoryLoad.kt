package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.TxRecord
import com.bratevan.wallet.wallet.ChainAddress

// Load locally stored sent transaction records for one address.
internal suspend fun localHistoryLoad(
    model: WalletViewModel,
    chain: ChainAdapter,
    a: ChainAddress,
): List<TxRecord> = model.sentStore.list(chain.id, chain.network.proxyPath, a.address, a.account == 0)
