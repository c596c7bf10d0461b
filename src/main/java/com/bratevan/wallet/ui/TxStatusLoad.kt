package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.TxRecord
import com.bratevan.wallet.chain.TxStatus

// Fetch the current status for one transaction record.
internal suspend fun txStatusLoad(model: WalletViewModel, chain: ChainAdapter, record: TxRecord): TxStatus =
    chain.txStatus(model.client, record.txid)
