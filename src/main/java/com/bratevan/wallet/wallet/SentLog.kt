package com.bratevan.wallet.wallet

import org.json.JSONArray
import org.json.JSONObject

/**
 * Local log of the user's own outgoing transactions, stored as one JSON list.
 *
 * Pure helpers: every operation returns a new list and leaves the input unchanged.
 */
object SentLog {
    data class Entry(
        val txid: String,
        val time: Long,
        val kind: String,
        val to: String,
        val amount: String,
        val from: String?,         // sender; used to filter uncertain()
        // [STATE_SENT] or [STATE_UNSENT] (held for a possible later
        // broadcast via [raw]).
        val state: String = STATE_SENT,
        // Signed tx bytes kept for rebroadcasting; an `aa:` prefix marks a
        // sponsored operation.
        val raw: String? = null,
        // Tron `expiration` ms — broadcastable only before this.
        val expires: Long = 0L,
        // Sponsored refs: operation handle and service fee. Null for
        // ordinary on-chain sends.
        val callId: String? = null,
        val serviceFee: String? = null,
    ) {
        val unsent: Boolean get() = state == STATE_UNSENT
        /**
         * Any one of the aa: raw prefix, a callId or a serviceFee marks the entry as sponsored.
         */
        val sponsored: Boolean get() = (raw?.startsWith("aa:") == true) || callId != null || serviceFee != null
    }

    // Entry held back for a possible later broadcast; [Entry.raw] keeps the
    // signed bytes.
    const val STATE_UNSENT = "unsent"

    /** Broadcast, not yet confirmed on-chain. */
    const val STATE_SENT = "sent"

    /**
     * EVM give-up bound: an entry older than this that is still not found
     * on-chain resolves as never sent.
     */
    const val EVM_GIVE_UP_MS = 30 * 60_000L

    /** Tron grace past the tx expiration. */
    const val TRON_GRACE_MS = 60_000L

    // Cap on the log size. On overflow the oldest entries that are not
    // "unsent" are evicted; unsent entries are never evicted, since their
    // raw bytes are the only way to broadcast them.
    internal const val MAX = 50

    fun parse(json: String?): List<Entry> {
        // A null or malformed stored string yields an empty log.
        val arr = runCatching { JSONArray(json ?: "[]") }.getOrElse { JSONArray() }
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            // Rows missing a required field, or with a wrong type, are dropped one by one instead
            // of failing the whole list.
            runCatching {
                Entry(
                    txid = o.getString("txid"),
                    time = o.getLong("time"),
                    kind = o.getString("kind"),
                    to = o.getString("to"),
                    amount = o.getString("amount"),
                    from = if (o.has("from")) o.getString("from") else null,
                    // rows without a state default to "sent".
                    state = o.optString("state", STATE_SENT),
                    raw = if (o.has("raw")) o.getString("raw") else null,
                    expires = o.optLong("expires", 0L),
                    // Sponsored fields — optional, absent on other rows.
                    callId = if (o.has("callId")) o.getString("callId") else null,
                    serviceFee = if (o.has("serviceFee")) o.getString("serviceFee") else null,
                )
            }.getOrNull()
        }
    }

    fun encode(list: List<Entry>): String {
        val arr = JSONArray()
        for (e in list) {
            val o = JSONObject()
                .put("txid", e.txid)
                .put("time", e.time)
                .put("kind", e.kind)
                .put("to", e.to)
                .put("amount", e.amount)
                .put("state", e.state)
            e.from?.let { o.put("from", it) }
            e.raw?.let { o.put("raw", it) }
            // expires 0 is left out and parse reads it back as 0, so the round trip keeps it.
            if (e.expires > 0) o.put("expires", e.expires)
            // Sponsored fields — omitted when null.
            e.callId?.let { o.put("callId", it) }
            e.serviceFee?.let { o.put("serviceFee", it) }
            arr.put(o)
        }
        return arr.toString()
    }

    /**
     * Every txid lookup ignores case.
     */
    private fun same(a: String, b: String) = a.equals(b, true)

    /**
     * Prepend (most recent first), dedup by txid, cap to [MAX] by evicting
     * the oldest entries that are not unsent.
     */
    fun add(list: List<Entry>, e: Entry): List<Entry> {
        // The new entry goes first and replaces any existing entry with the same txid (compared
        // ignoring case), so re-adding moves it to the front.
        val out = (listOf(e) + list.filterNot { same(it.txid, e.txid) }).toMutableList()
        while (out.size > MAX) {
            // Entries are prepended, so the last non-unsent index is the oldest evictable one. If
            // every entry is unsent, the loop stops and the list stays above MAX.
            val evict = out.indexOfLast { !it.unsent }
            if (evict < 0) break
            out.removeAt(evict)
        }
        return out
    }

    /** Marks the entry as sent and clears its raw bytes. */
    fun markSent(list: List<Entry>, txid: String): List<Entry> =
        list.map { if (same(it.txid, txid)) it.copy(state = STATE_SENT, raw = null) else it }

    /** Removes the entry with this txid. */
    fun remove(list: List<Entry>, txid: String): List<Entry> =
        list.filterNot { same(it.txid, txid) }

    /**
     * Marks the entry as sent and records [callId]; a null [callId] keeps
     * the existing one.
     */
    fun markSubmitted(list: List<Entry>, txid: String, callId: String?): List<Entry> =
        list.map {
            if (same(it.txid, txid)) it.copy(
                state = STATE_SENT,
                callId = callId ?: it.callId,
            ) else it
        }

    /**
     * Replaces the entry's txid with [newTxid], marks it sent and clears
     * its raw bytes and callId.
     */
    fun rekey(list: List<Entry>, oldTxid: String, newTxid: String): List<Entry> =
        list.map {
            if (same(it.txid, oldTxid)) it.copy(
                txid = newTxid, state = STATE_SENT, raw = null, callId = null,
            ) else it
        }

    /** Sent entries that still carry a sponsor callId. */
    fun sponsoredAwaitingHash(list: List<Entry>): List<Entry> =
        list.filter { !it.unsent && it.callId != null }

    /** Unsent entries from [from], or with no recorded sender. */
    fun uncertain(list: List<Entry>, from: String): List<Entry> =
        list.filter {
            // An entry with no recorded sender matches any address.
            it.unsent && (it.from == null || same(it.from, from))
        }

    enum class Resolution { ON_CHAIN, NEVER_SENT, UNKNOWN }

    /**
     *   - ON_CHAIN   → [foundOnChain] is true.
     *   - NEVER_SENT → Tron: past the expiration plus [TRON_GRACE_MS];
     *     EVM: older than [EVM_GIVE_UP_MS].
     *   - UNKNOWN    → otherwise; keep polling.
     */
    fun resolve(
        e: Entry,
        foundOnChain: Boolean,
        isTron: Boolean,
        now: Long,
    ): Resolution = when {
        foundOnChain -> Resolution.ON_CHAIN
        // A Tron entry with no expiration (0) never resolves to NEVER_SENT here; it stays UNKNOWN
        // until found on chain.
        isTron && e.expires > 0 && now > e.expires + TRON_GRACE_MS -> Resolution.NEVER_SENT
        // EVM measures from the log time, not from an expiration. For example, an entry made at
        // time T becomes NEVER_SENT after T + 1_800_000.
        !isTron && now > e.time + EVM_GIVE_UP_MS -> Resolution.NEVER_SENT
        else -> Resolution.UNKNOWN
    }

    /**
     * Whether this entry may be replayed verbatim: it must be unsent with raw
     * bytes, and on Tron not yet past its expiration (if it has one).
     */
    fun canRebroadcast(e: Entry, isTron: Boolean, now: Long): Boolean =
        e.unsent && e.raw != null && (!isTron || e.expires == 0L || now < e.expires)

    /**
     * Whole minutes (at least 1, rounded up) until a Tron entry's expiration
     * plus grace; null when there is no expiration to count down to.
     */
    fun minutesLeft(e: Entry, isTron: Boolean, now: Long): Long? =
        when {
            // Tron rebroadcast stops strictly at expires, but NEVER_SENT needs expires plus grace.
            // In between, the countdown still shows at least 1 minute.
            isTron && e.expires > 0L ->
                ((e.expires + TRON_GRACE_MS - now) + 59_999).div(60_000).coerceAtLeast(1)
            else -> null
        }
}
