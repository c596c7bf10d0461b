/*
 * Looks up a record's transaction status on its chain through client.
 */
package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.TxStatus

internal suspend fun WalletViewModel.fetchTransactionStatus(entry: ChainRecord): TxStatus =
    entry.chain.txStatus(client, entry.record.txid)
