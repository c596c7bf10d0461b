package com.bratevan.wallet.ui

import com.bratevan.wallet.R
import com.bratevan.wallet.chain.ChainAdapter
import com.bratevan.wallet.chain.ChainException
import com.bratevan.wallet.chain.HistoryCodec
import com.bratevan.wallet.chain.RecordStatus
import com.bratevan.wallet.chain.TxRecord
import com.bratevan.wallet.chain.TxStatus
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.wallet.ChainAddress

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Собирает историю по всем адресам. Ошибка запроса к сети не прерывает загрузку:
 * для такой сети остаётся локальный список, а текст ошибки попадает в historyErrors.
 */
internal suspend fun CoroutineScope.loadAllHistory(
    addresses: List<ChainAddress>,
    model: WalletViewModel,
) {
    val errors = mutableListOf<String>()
    val all = mutableListOf<ChainRecord>()
    for (a in addresses) {
        val chain = a.chain
        // Если у сети есть спонсор, сначала отдельный запрос по нему.
        chain.network.sponsor?.let { symbol ->
            withContext(Dispatchers.IO) { sponsoredHistoryUpdate(model, chain, symbol) }
        }
        val local = withContext(Dispatchers.IO) { localHistoryLoad(model, chain, a) }
        val rows = try {
            withContext(Dispatchers.IO) { onChainHistoryLoad(model, chain, a) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so stopping the coroutine ends the whole load instead of
            // being recorded as a network error.
            throw e
        } catch (t: Throwable) {
            errors += "${chain.tokenStandard}: " +
                ((t as? ChainException)?.message ?: Txt.t(R.string.err_query_failed))
            // An empty list lets the merge below keep this network's local records alone.
            emptyList()
        }
        val base = HistoryCodec.merge(rows, local)

        // Локальные записи с известным хешем (не больше 10) проверяем в сети
        // и обновляем их статус; не удалось узнать — считаем ожидающей.
        val toProbe = base.filter { it.localOnly && it.hashKnown }.take(10)
        val finals = if (toProbe.isEmpty()) emptyMap() else buildMap {
            for (r in toProbe) {
                val st = try {
                    withContext(Dispatchers.IO) { txStatusLoad(model, chain, r) }
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) { null }
                // A failed or unrecognised status lookup marks the record pending rather than
                // dropping it.
                put(r.txid, when (st) {
                    is TxStatus.Success -> RecordStatus.SUCCESS
                    is TxStatus.Failed -> RecordStatus.FAILED
                    else -> RecordStatus.PENDING
                })
            }
        }
        // Records not probed, including any beyond the first ten, keep their merged status.
        val rowsFinal = base.map { r -> finals[r.txid]?.let { r.copy(status = it) } ?: r }
        all += rowsFinal.map { ChainRecord(chain, it) }
    }
    // Общий список сортируем один раз, после всех сетей.
    model.history = all.sortedWith(
        ThenBlockDescComparator(TimeDescComparator())
    )
    // Errors from every network are published together, and the busy flag is cleared only after
    // both lists are set.
    model.historyErrors = errors
    model.historyBusy = false
}
