package com.bratevan.wallet.ui

import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.TxKind

import java.math.BigInteger

import kotlinx.coroutines.CoroutineScope

/**
 * Пробная подготовка нативного перевода на одну минимальную единицу
 * с адреса отправителя на адрес получателя без пробелов по краям.
 */
internal suspend fun CoroutineScope.prepareMaxNative(
    chain: ChainAdapter, model: WalletViewModel, s: Screen.Send, to: String,
): com.bratevan.wallet.chain.PreparedTx =
    chain.prepareTransfer(model.client, s.from.address, to.trim(), TxKind.NATIVE, BigInteger.ONE)
