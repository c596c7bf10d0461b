package com.bratevan.wallet.chain

object MiddleEllipsis {

    /**
     * The candidate that renders [keep] characters: head, U+2026, tail. Codepoint-indexed
     * so it never splits a surrogate pair.
     */
    fun candidate(text: String, keep: Int): String {
        val cp = text.codePoints().toArray()
        // keep >= size means nothing would be elided: render in full.
        if (keep >= cp.size) return text
        val k = keep.coerceAtLeast(1)
        // The head gets two fifths, rounded down, e.g. keep 10 gives head 4 and tail 6, and keep 1
        // gives head 0 and tail 1.
        val head = k * 2 / 5
        val tail = k - head
        fun str(a: IntArray): String = String(a, 0, a.size)
        return str(cp.copyOfRange(0, head)) + "…" + str(cp.copyOfRange(cp.size - tail, cp.size))
    }

    /**
     * Longest middle-elided candidate for which [fits] holds. [fits] must be monotonic -
     * true for keep <= some threshold, false beyond.
     *
     * Binary-searches over the kept-character budget.
     *
     * Returns the original text unchanged if it already fits.
     */
    fun fit(text: String, fits: (String) -> Boolean): String {
        if (fits(text)) return text
        val total = text.codePointCount(0, text.length)
        // keep never reaches total: candidate(text, total) is the original text.
        var lo = 1
        var hi = total - 1
        // This is the fallback if even one kept character fails, so the result may still not fit.
        var best = candidate(text, 1)
        while (lo <= hi) {
            val mid = (lo + hi) / 2
            val attempt = candidate(text, mid)
            if (fits(attempt)) {
                best = attempt
                lo = mid + 1
            } else {
                hi = mid - 1
            }
        }
        return best
    }
}
