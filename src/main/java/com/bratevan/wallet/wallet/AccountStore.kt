package com.bratevan.wallet.wallet

import android.content.Context
import android.content.SharedPreferences

class AccountStore(context: Context) {
    /** Account limits: in total, per wallet, and for names. */
    companion object {
        const val MAX = AccountList.MAX
        const val PER_WALLET = AccountList.PER_WALLET
        const val NAME_MAX = 20
    }

    private val prefs = context.getSharedPreferences("accounts", Context.MODE_PRIVATE)

    /** The whole account list is stored as one JSON record. */
    fun list(): List<Account> = AccountList.decode(prefs.getString("list", null))

    private fun save(list: List<Account>) {
        // commit writes synchronously, so a failed write throws here instead of being lost.
        check(prefs.edit().putString("list", AccountList.encode(list)).commit()) { "account metadata write failed" }
    }

    var current: Int
        get() = prefs.getInt("current", 0).takeIf { index -> list().any { it.index == index } } ?: list().first().index
        set(value) {
            // Written asynchronously and without checking the index; the getter handles stale
            // values.
            prefs.edit().putInt("current", value).apply()
        }

    /** Appends the next account of [walletId]; returns null at either limit. */
    fun add(walletId: Int): Account? {
        val (next, account) = AccountList.addNext(list(), walletId) ?: return null
        save(next)
        return account
    }

    /** Appends the missing accounts of [walletId] for derivations 0..[lastDerivation] within the limits, saving only if
     * something was added; returns the added accounts. */
    fun addThrough(walletId: Int, lastDerivation: Int): List<Account> {
        val (next, additions) = AccountList.addThrough(list(), walletId, lastDerivation)
        if (additions.isNotEmpty()) save(next)
        return additions
    }

    /** Checks the accounts against the wallet kinds and adds an account for each wallet without one. */
    fun reconcileWallets(kinds: Map<Int, WalletKind>): List<Account> {
        val next = AccountList.reconcile(list(), kinds)
        save(next)
        return next
    }

    fun update(account: Account) {
        // An unknown index leaves the list unchanged but still saves it.
        save(list().map { if (it.index == account.index) account else it })
    }

    /**
     * Removes both the list and the current index, so the default account 0 comes back.
     */
    fun clear() = prefs.edit().clear().apply()
}
