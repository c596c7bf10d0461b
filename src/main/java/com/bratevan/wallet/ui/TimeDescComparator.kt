/*
 * Orders records by timestamp with the later time first, so 2000 ms sorts before 1000 ms.
 */
package com.bratevan.wallet.ui

import kotlin.comparisons.compareValues

// Newest first.
internal class TimeDescComparator : Comparator<ChainRecord> {
    override fun compare(a: ChainRecord, b: ChainRecord): Int = compareValues(b.record.timeMillis, a.record.timeMillis)
}
