/*
 * Wraps another record comparator and, only when that comparator ties, puts the higher block
 * number first.
 */
package com.bratevan.wallet.ui

import kotlin.comparisons.compareValues

// Block number descending as the tiebreaker.
internal class ThenBlockDescComparator(private val comparator: Comparator<ChainRecord>) : Comparator<ChainRecord> {
    override fun compare(a: ChainRecord, b: ChainRecord): Int {
        val c = comparator.compare(a, b)
        // The arguments are swapped so that, for example, block 12 sorts before block 10.
        return if (c != 0) c else compareValues(b.record.blockNumber, a.record.blockNumber)
    }
}
