package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.TxStatus

// Reads the tx status by id.
internal suspend fun fetchTronTxStatus(tx: PreparedTx, model: WalletViewModel, mainId: String): TxStatus =
    tx.chain.txStatus(model.client, mainId)
