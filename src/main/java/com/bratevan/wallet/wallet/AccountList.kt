/*
 * Decodes the stored account JSON into a cleaned list, encodes it back, and computes additions and
 * reconciliation as pure functions that return new lists and leave saving to the caller. Additions
 * are bounded by MAX accounts in total and by PER_WALLET, counted from a wallet's highest
 * derivation index.
 */
package com.bratevan.wallet.wallet

import org.json.JSONArray
import org.json.JSONObject

/** Rules for the account metadata list and its JSON encoding. */
object AccountList {
    const val MAX = 50
    const val PER_WALLET = 20
    /**
     * Returned whenever decoding leaves nothing usable, so callers always get at least account 0
     * of wallet 0.
     */
    private val DEFAULT = listOf(Account(0, null, null))

    fun decode(json: String?): List<Account> {
        if (json == null) return DEFAULT
        val array = runCatching { JSONArray(json) }.getOrNull() ?: return DEFAULT
        // Rows that are not objects or lack a non-negative index are dropped. Among duplicates,
        // the first by index, then by wallet and derivation pair, is kept, and the result is
        // sorted by index.
        return (0 until array.length()).mapNotNull { row ->
            val item = array.optJSONObject(row) ?: return@mapNotNull null
            val index = item.optInt("index", -1).takeIf { it >= 0 } ?: return@mapNotNull null
            // A negative walletId or derivationIndex throws out of decode instead of dropping the
            // row.
            val walletId = item.optInt("walletId", 0).also { require(it >= 0) }
            // Rows without derivationIndex take their list index.
            val derivationIndex = item.optInt("derivationIndex", index).also { require(it >= 0) }
            Account(index, item.takeIf { it.has("name") }?.getString("name"), item.takeIf { it.has("avatar") }?.getInt("avatar"),
                walletId, derivationIndex)
        }.distinctBy { it.index }.distinctBy { it.walletId to it.derivationIndex }.sortedBy { it.index }.ifEmpty { DEFAULT }
    }

    fun encode(list: List<Account>): String = JSONArray().apply {
        list.forEach { put(JSONObject().put("index", it.index).put("walletId", it.walletId).put("derivationIndex", it.derivationIndex).apply {
            it.name?.let { name -> put("name", name) }
            it.avatar?.let { avatar -> put("avatar", avatar) }
        }) }
    }.toString()

    /**
     * One above the largest index, not the list size: indices 0 and 2 give 3, and an empty list
     * gives 0.
     */
    private fun nextIndex(list: List<Account>) = (list.maxOfOrNull { it.index } ?: -1) + 1

    /**
     * A highest derivation of 18 gives 19, below 20, so adding is allowed; 19 is refused.
     */
    fun canAdd(list: List<Account>, walletId: Int) =
        list.size < MAX && (list.filter { it.walletId == walletId }.maxOfOrNull { it.derivationIndex } ?: -1) + 1 < PER_WALLET

    /** Appends at the highest derivation index plus one for [walletId]; returns null at either limit. */
    fun addNext(list: List<Account>, walletId: Int): Pair<List<Account>, Account>? {
        if (!canAdd(list, walletId)) return null
        val derivation = (list.filter { it.walletId == walletId }.maxOfOrNull { it.derivationIndex } ?: -1) + 1
        val account = Account(nextIndex(list), null, null, walletId, derivation)
        return Pair(list + account, account)
    }

    /** Appends the inclusive derivation range for one wallet within both global and per-wallet limits. */
    fun addThrough(list: List<Account>, walletId: Int, lastDerivation: Int): Pair<List<Account>, List<Account>> {
        var result = list
        val additions = mutableListOf<Account>()
        // Clamped to 0..19, so 30 scans 20 derivations. Existing ones are skipped, so a repeated
        // call adds nothing.
        for (derivation in 0..minOf(lastDerivation, AccountStore.PER_WALLET - 1)) {
            if (result.size >= MAX) break
            if (result.none { it.walletId == walletId && it.derivationIndex == derivation }) {
                val account = Account(nextIndex(result), null, null, walletId, derivation)
                result = result + account
                additions += account
            }
        }
        return Pair(result, additions)
    }

    /** Checks the accounts against the wallet kinds; existing accounts are kept as they are, and each wallet without an
     * account gets a new unnamed one at derivation 0. */
    fun reconcile(list: List<Account>, kinds: Map<Int, WalletKind>): List<Account> {
        require(list.all { kinds.containsKey(it.walletId) }) { "missing encrypted wallet" }
        require(list.all { kinds[it.walletId] != WalletKind.PRIVATE_KEY || it.derivationIndex == 0 }) { "invalid private key account" }
        // Only wallet 0 may hold derivations of PER_WALLET or more.
        require(list.all { it.derivationIndex < PER_WALLET || it.walletId == 0 }) { "invalid derivation" }
        var result = list
        // Sorted so missing wallets get list indices in walletId order.
        kinds.keys.sorted().forEach { walletId ->
            if (result.none { it.walletId == walletId }) {
                require(result.size < MAX) { "wallet limit" }
                result = result + Account(nextIndex(result), null, null, walletId, 0)
            }
        }
        return result
    }
}
