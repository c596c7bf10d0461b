package com.bratevan.wallet.wallet

import android.content.Context
import android.content.SharedPreferences
import com.bratevan.wallet.chain.PreparedTx
import com.bratevan.wallet.chain.RecordStatus
import com.bratevan.wallet.chain.SignedTx
import com.bratevan.wallet.chain.TronAdapter
import com.bratevan.wallet.chain.TxKind
import com.bratevan.wallet.chain.TxRecord
import java.math.BigInteger

/**
 * Small on-device memory of transactions we've submitted, blended into the history as
 * records until they can be reconciled by TxID.
 *
 * Stored as one JSON log per (chain, proxy path) in SharedPreferences. [SentLog] holds the
 * parse / bookkeeping / policy; this class is just the persistence glue.
 */
class SentTxStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("sent_txs", Context.MODE_PRIVATE)

    /**
     * Logs are separated per chain and per network proxy path, so records from one network never
     * show up in another's history.
     */
    private fun key(chainId: String, proxyPath: String) = "$chainId|$proxyPath"

    /**
     * A missing key reads as "[]", which gives an empty list.
     */
    private fun load(k: String): List<SentLog.Entry> = SentLog.parse(prefs.getString(k, "[]"))

    @Synchronized
    private fun update(k: String, f: (List<SentLog.Entry>) -> List<SentLog.Entry>) {
        // Read, transform and write run under this instance's lock so two updates cannot
        // interleave and lose an entry; commit() writes synchronously, so the record is on disk
        // before the caller goes on to broadcast.
        prefs.edit().putString(k, SentLog.encode(f(load(k)))).commit()
    }

    /** Persist a signed transaction as "unsent" BEFORE broadcasting it. */
    fun addUnsent(tx: PreparedTx, signed: SignedTx) {
        val e = SentLog.Entry(
            txid = signed.txid,
            time = System.currentTimeMillis(),
            kind = tx.kind.name,
            to = tx.to,
            amount = tx.amount.toString(),
            from = tx.from,
            state = SentLog.STATE_UNSENT,
            raw = signed.raw,
            expires = signed.expires,
        )
        update(key(tx.chain.id, tx.chain.network.proxyPath)) { SentLog.add(it, e) }
    }

    /** Persist a sponsored-send record as "unsent" BEFORE the UserOp broadcast. */
    fun addUnsentSponsored(
        tx: PreparedTx,
        opHash: String,
        raw: String,
        serviceFee: BigInteger,
    ) {
        // Sponsored entries carry the op hash as txid and a service fee, but no expiry.
        val e = SentLog.Entry(
            txid = opHash,
            time = System.currentTimeMillis(),
            kind = tx.kind.name,
            to = tx.to,
            amount = tx.amount.toString(),
            from = tx.from,
            state = SentLog.STATE_UNSENT,
            raw = raw,
            serviceFee = serviceFee.toString(),
        )
        update(key(tx.chain.id, tx.chain.network.proxyPath)) { SentLog.add(it, e) }
    }

    /** The broadcast was accepted: mark the record submitted and attach the call id. */
    fun markSubmitted(chainId: String, proxyPath: String, txid: String, callId: String?) {
        update(key(chainId, proxyPath)) { SentLog.markSubmitted(it, txid, callId) }
    }

    /** Move an entry from [oldTxid] to [newTxid]. */
    fun rekey(chainId: String, proxyPath: String, oldTxid: String, newTxid: String) {
        update(key(chainId, proxyPath)) { SentLog.rekey(it, oldTxid, newTxid) }
    }

    // ── sponsored-send polls (drain) ──

    fun sponsoredAwaitingHash(chainId: String, proxyPath: String): List<SentLog.Entry> =
        SentLog.sponsoredAwaitingHash(load(key(chainId, proxyPath)))

    /** Mark the record as sent. */
    fun markSent(chainId: String, proxyPath: String, txid: String) {
        update(key(chainId, proxyPath)) { SentLog.markSent(it, txid) }
    }

    fun remove(chainId: String, proxyPath: String, txid: String) {
        update(key(chainId, proxyPath)) { SentLog.remove(it, txid) }
    }

    /** Everything not known to be mined yet, from this account. */
    fun uncertain(chainId: String, proxyPath: String, from: String): List<SentLog.Entry> =
        SentLog.uncertain(load(key(chainId, proxyPath)), from)

    /** Unsent, non-sponsored records that [SentLog.resolve] judges never sent. */
    private fun neverSent(chainId: String, e: SentLog.Entry, now: Long): Boolean =
        e.unsent && !e.sponsored &&
            SentLog.resolve(e, foundOnChain = false, isTron = chainId == TronAdapter.id, now = now) ==
            SentLog.Resolution.NEVER_SENT

    /** Records for this account, as [TxRecord]s to merge into history. */
    fun list(
        chainId: String,
        proxyPath: String,
        from: String,
        firstAccount: Boolean,
    ): List<TxRecord> {
        // One timestamp for the whole pass keeps the never-sent judgement consistent across
        // entries.
        val now = System.currentTimeMillis()
        return load(key(chainId, proxyPath))
            // Entries without `from` are attributed to the first account.
            .filter { it.from?.equals(from, ignoreCase = true) ?: firstAccount }
            .map {
                // kind and amount were stored via name and toString(); a stored value that no
                // longer parses makes valueOf or BigInteger throw.
                TxRecord(
                    txid = it.txid,
                    timeMillis = it.time,
                    incoming = false,
                    kind = TxKind.valueOf(it.kind),
                    amount = BigInteger(it.amount),
                    counterparty = it.to,
                    status = if (neverSent(chainId, it, now)) RecordStatus.FAILED else RecordStatus.PENDING,
                    localOnly = true,
                    // Service fee of sponsored sends.
                    serviceFee = it.serviceFee?.let(::BigInteger),
                    // The hash is known only without a call id, without an "aa:" payload and
                    // unless it is an unsent sponsored send.
                    hashKnown = it.callId == null &&
                        it.raw?.startsWith("aa:") != true &&
                        (!it.unsent || !it.sponsored),
                )
            }
    }

    /**
     * Hex addresses are grouped case-insensitively, so "0xAbC" and "0xabc" sent at times 5 and 9
     * become one recipient with lastUsed 9 and count 2. Other addresses are compared exactly. The
     * shown address is the first entry's spelling, and results are sorted newest first.
     */
    fun recipients(chainId: String, proxyPath: String): List<Recipient> {
        val now = System.currentTimeMillis()
        return load(key(chainId, proxyPath))
            // Never-sent records are not offered as recipients.
            .filter { !neverSent(chainId, it, now) }
            .groupBy { if (it.to.startsWith("0x")) it.to.lowercase() else it.to }
            .map { (_, xs) -> Recipient(xs.first().to, xs.maxOf { it.time }, xs.size) }
            .sortedByDescending { it.lastUsed }
    }

    /** Forget every sent transaction (all chains). */
    fun clear() {
        // This wipes the whole "sent_txs" preferences file, every chain and path.
        prefs.edit().clear().commit()
    }

    data class Recipient(val address: String, val lastUsed: Long, val count: Int)
}
