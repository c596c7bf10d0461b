/*
 * Holds the secrets for a set of wallets: the root mnemonic as wallet 0, plus extra mnemonics and
 * private keys under positive ids. It also converts them to and from a versioned JSON string.
 * Instances never change. add and addPrivateKey return a new copy together with the id they
 * assigned. Because the init block runs on every construction, copies and decoded payloads are
 * checked against the same invariants.
 */
package com.bratevan.wallet.wallet

import org.json.JSONArray
import org.json.JSONObject

data class WalletSecrets(
    val root: String,
    val imported: Map<Int, String> = emptyMap(),
    val privateKeys: Map<Int, String> = emptyMap(),
) {
    init {
        require(root.isNotBlank())
        require(imported.keys.none { it in privateKeys.keys })
        // Id 0 belongs to the root, so other ids run from 1 to MAX_WALLETS - 1. The count includes
        // the root.
        require(walletCount <= MAX_WALLETS && ids.all { it in 1 until MAX_WALLETS })
        require(imported.values.all { it.isNotBlank() })
        // Keys are stored already normalized, so the exact comparisons below and in
        // addPrivateKey catch duplicates.
        require(privateKeys.values.all { PrivateKeyInput.normalize(it) == it })
        // Mnemonics are compared in canonical form: trimmed, lowercased and with whitespace runs
        // collapsed. So " Abandon  ability" equals "abandon ability", and no two mnemonics, root
        // included, may match.
        require(
            (listOf(root) + imported.values).map(::canonical).distinct().size ==
                imported.size + 1,
        )
        require(privateKeys.values.distinct().size == privateKeys.size)
    }

    private val ids: Set<Int> get() = imported.keys + privateKeys.keys
    val walletCount get() = imported.size + 1 + privateKeys.size
    /**
     * Wallet 0 always maps to MNEMONIC, and entries come back sorted by id.
     */
    val kinds: Map<Int, WalletKind>
        get() =
            (
                mapOf(0 to WalletKind.MNEMONIC) +
                    imported.keys.associateWith { WalletKind.MNEMONIC } +
                    privateKeys.keys.associateWith { WalletKind.PRIVATE_KEY }
                ).toSortedMap()

    fun kindOf(walletId: Int) = kinds[walletId]

    fun mnemonicOf(walletId: Int) =
        if (walletId == 0) {
            root
        } else {
            checkNotNull(imported[walletId]) { "missing wallet" }
        }

    fun mnemonicFor(account: Account) = mnemonicOf(account.walletId)

    /**
     * Throws IllegalStateException for a mnemonic wallet id or an unknown id.
     */
    fun privateKeyOf(walletId: Int) = checkNotNull(privateKeys[walletId]) { "missing wallet" }

    fun privateKeyFor(account: Account): String {
        // A private key wallet exposes only derivation index 0.
        require(account.derivationIndex == 0) { "private key wallet has one account" }
        return privateKeyOf(account.walletId)
    }

    fun add(mnemonic: String): Pair<WalletSecrets, Int> {
        val duplicate =
            (listOf(root) + imported.values).any { canonical(it) == canonical(mnemonic) }
        if (duplicate) {
            throw DuplicateWalletException()
        }
        val id = nextId()
        return copy(imported = imported + (id to mnemonic)) to id
    }

    /**
     * The input is normalized before the duplicate check, so two spellings of the same key
     * collide. Input that fails normalization throws IllegalArgumentException.
     */
    fun addPrivateKey(input: String): Pair<WalletSecrets, Int> {
        val key =
            requireNotNull(PrivateKeyInput.normalize(input)) {
                "invalid private key"
            }
        if (key in privateKeys.values) {
            throw DuplicateWalletException()
        }
        val id = nextId()
        return copy(privateKeys = privateKeys + (id to key)) to id
    }

    /**
     * The new id is one above the highest id in use. Ids {1, 3} give 4, and a root-only set gives
     * 1. The limit is checked before an id is handed out.
     */
    private fun nextId(): Int {
        require(walletCount < MAX_WALLETS) { "wallet limit" }
        return (ids.maxOrNull() ?: 0) + 1
    }

    /**
     * Both kinds share the "imported" array and are told apart by their "mnemonic" or "privateKey"
     * field. Sorting by id keeps the output stable.
     */
    fun encode(): String {
        val result = JSONObject().put("format", FORMAT).put("root", root)
        val array = JSONArray()
        imported.toSortedMap().forEach { (id, mnemonic) ->
            array.put(JSONObject().put("id", id).put("mnemonic", mnemonic))
        }
        privateKeys.toSortedMap().forEach { (id, key) ->
            array.put(JSONObject().put("id", id).put("privateKey", key))
        }
        return result.put("imported", array).toString()
    }

    companion object {
        const val MAX_WALLETS = 20

        fun decode(payload: String): WalletSecrets {
            // A payload that isn't a JSON object is a bare root mnemonic.
            if (!payload.trimStart().startsWith("{")) return WalletSecrets(payload)
            val result = JSONObject(payload)
            require(result.getString("format") == FORMAT) { "unknown wallet format" }
            val entries = result.getJSONArray("imported")
            val imported = LinkedHashMap<Int, String>()
            val keys = LinkedHashMap<Int, String>()
            for (index in 0 until entries.length()) {
                val item = entries.getJSONObject(index)
                val id = item.getInt("id")
                // An entry must carry exactly one of "mnemonic" or "privateKey"; entries with both
                // or neither are rejected.
                require(id !in imported && id !in keys) { "duplicate wallet id" }
                when {
                    item.has("mnemonic") && !item.has("privateKey") ->
                        imported[id] = item.getString("mnemonic")
                    item.has("privateKey") && !item.has("mnemonic") ->
                        keys[id] = item.getString("privateKey")
                    else -> throw IllegalArgumentException("unknown wallet entry")
                }
            }
            // The constructor's init block enforces the remaining rules on the decoded data, such
            // as the id range, normalized keys and no duplicates.
            return WalletSecrets(result.getString("root"), imported, keys)
        }

        private fun canonical(value: String) =
            value.trim()
                .lowercase()
                .split(Regex("\\s+"))
                .joinToString(" ")

        private const val FORMAT = "bratevan-wallets-v1"
    }
}
