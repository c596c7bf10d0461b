package com.bratevan.wallet.chain

/**
 * Pure core of the payment-request QR/deep-link router.
 * Parses `ethereum:`, `tron:`, `bnb:`, `bsc:` and `smartchain:` links (optionally with a `pay-`
 * prefix) as well as bare addresses, and resolves each to the send choices on the given networks.
 */
object PaymentQr {

    /** A network viewed by its id, family and USDT contract. */
    data class Network(val id: String, val chainId: Long, val evm: Boolean, val usdt: String)

    data class Choice(val networkId: String, val kind: TxKind)

    sealed interface Result {
        /** Address passed [route]'s address check on these networks; the user picks one of [choices]. */
        data class Payment(val address: String, val choices: List<Choice>) : Result
        /** The requested token is not the USDT contract of any matching network. */
        data object WrongToken : Result
        /** The address is valid, but on no network matching the scheme or chain id. */
        data object WrongNetwork : Result
        /** Malformed or unsupported request, or the address is valid on none of the networks. */
        data object Invalid : Result
    }

    fun route(raw: String, networks: List<Network>, validAddress: (String, String) -> Boolean): Result {
        val s = raw.trim(); if (s.isEmpty() || s.length > 4096) return Result.Invalid
        val scheme = s.substringBefore(':', "").lowercase()
        if (scheme.isNotEmpty() && scheme !in setOf("tron", "ethereum", "bnb", "bsc", "smartchain")) return Result.Invalid
        val body = if (scheme.isEmpty()) s else s.substringAfter(':').removePrefix("//").removePrefix("pay-")
        val path = body.substringBefore('?')
        val head = path.substringBefore('/')
        val method = path.substringAfter('/', "")
        if (method.isNotEmpty() && method != "transfer") return Result.Invalid
        val chainText = head.substringAfter('@', "")
        if (head.count { it == '@' } > 1 || (head.contains('@') && chainText.isEmpty())) return Result.Invalid
        // The chain id may be written in hex with an 0x prefix.
        val chain = if (chainText.startsWith("0x", ignoreCase = true)) chainText.substring(2).toLongOrNull(16)
                    else chainText.toLongOrNull()
        // && binds tighter than ||: an @ with an unparsable chain id is rejected, and so is a zero
        // or negative one, e.g. "@0x" leaves no hex digits and parses to null.
        if (head.contains('@') && chain == null || chain?.let { it <= 0 } == true) return Result.Invalid
        val parsed = AddressSafety.parseQr(s)
        if (method == "transfer" && parsed.token == null) return Result.Invalid
        // Only the query keys are looked at; a repeated address key is rejected.
        val keys = body.substringAfter('?', "").split('&').map { it.substringBefore('=') }
        if (keys.count { it == "address" } > 1) return Result.Invalid

        // Networks where the address is valid; the scheme and chain id narrow them further.
        val candidates = networks.filter { validAddress(it.id, parsed.address) }
        if (candidates.isEmpty()) return Result.Invalid
        val pinned = setOf("bnb", "bsc", "smartchain")
        val onFamily: (Network) -> Boolean = { n ->
            when {
                scheme == "tron" -> !n.evm
                // These three schemes only ever resolve to the network with id "bsc", and its
                // chainId must match when one is given.
                scheme in pinned -> n.id == "bsc" && (chain == null || n.chainId == chain)
                // With an ethereum or bare link, a chain id selects any EVM network with that
                // chainId, so "@56" can land on a non-ethereum network.
                chain != null -> n.evm && n.chainId == chain
                scheme == "ethereum" -> n.id == "ethereum"
                else -> true
            }
        }
        val onFamilyAny = candidates.any(onFamily)
        // A tron link carrying a chain id counts as the wrong network, not malformed. This check
        // follows the address check, so an address valid nowhere still yields Invalid.
        if (!onFamilyAny || (scheme == "tron" && chain != null)) return Result.WrongNetwork
        val tok = parsed.token
        val choices = candidates.filter(onFamily).flatMap { n ->
            when {
                // The token matches case-insensitively and only on EVM networks. When it matches
                // nowhere, choices stay empty and the result is WrongToken.
                tok != null -> if (n.evm && tok.equals(n.usdt, true))
                                   listOf(Choice(n.id, TxKind.USDT)) else emptyList()
                "value" in keys -> listOf(Choice(n.id, TxKind.NATIVE))
                else -> listOf(Choice(n.id, TxKind.USDT), Choice(n.id, TxKind.NATIVE))
            }
        }
        return if (choices.isNotEmpty()) Result.Payment(parsed.address, choices) else Result.WrongToken
    }
}
