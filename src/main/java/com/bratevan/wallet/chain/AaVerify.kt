/*
 * Checks a prepared sponsored transfer against its fee quote and sponsor spec, then builds the
 * signed send params and reads the call status that comes back. verify accepts either one prepared
 * item or an array of one or two items. It requires a user operation, allows an authorization, and
 * returns VerifiedCalls holding both items and the hashes to sign. sendParams needs that
 * VerifiedCalls, so verify must run first.
 */
package com.bratevan.wallet.chain

import java.math.BigInteger

import org.json.JSONArray
import org.json.JSONObject

/**
 * ERC-4337 + EIP-7702 validation and JSON-RPC assembly. Verifies the prepared
 * UserOperation/authorization before anything is signed: sender, calldata against the
 * exact transfer batch, fee recipient, max-fee, signature == recomputed EntryPoint
 * hash, and the delegate allowlist.
 */
object AaVerify {
    /** Throws [SponsorException] unless the prepared calls are exactly the quoted, sponsored transfer. */
    fun verify(result: JSONObject, quote: FeeQuote, spec: SponsorSpec, from: String, chainId: Long, usdt: String, accountNonce: BigInteger?): VerifiedCalls {
        if (!quote.from.equals(from, true)) throw SponsorException("quote sender mismatch")
        if (!quote.feeRecipient.equals(spec.feeRecipient, true)) throw SponsorException("fee recipient mismatch")
        if (quote.total > spec.maxTotal) throw SponsorException("fee over limit")
        // A top-level type of "array" means the items sit in data; otherwise the result itself is
        // the single item. A missing data array gives zero items and fails the next check.
        val items: JSONArray = if (result.optString("type") == "array") result.optJSONArray("data") ?: JSONArray() else JSONArray().put(result)
        if (items.length() !in 1..2) throw SponsorException("unexpected prepared calls")
        var op: JSONObject? = null
        var auth: JSONObject? = null
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            // The chain check runs before the type dispatch, so an item with the wrong chain fails
            // here even when its type is unsupported.
            if (AaCodec.uintOf(item.optString("chainId")) != BigInteger.valueOf(chainId)) throw SponsorException("chainId mismatch")
            when (item.optString("type")) {
                "user-operation-v070" -> op = item
                "authorization" -> auth = item
                else -> throw SponsorException("unsupported ${item.optString("type")}")
            }
        }
        val opItem = op ?: throw SponsorException("no user operation")
        val uo = opItem.getJSONObject("data")
        if (!uo.getString("sender").equals(from, true)) throw SponsorException("sender mismatch")
        val expected = AaCodec.executeBatchData(
            usdt,
            listOf(AaCodec.transferData(quote.to, quote.amount), AaCodec.transferData(spec.feeRecipient, quote.total)),
        )
        // The transfer comparison ignores case and strips 0x only on the prepared side. The fee
        // leg pays quote.total to the spec's recipient, which was already matched to the quote
        // above.
        if (uo.getString("callData").removePrefix("0x").lowercase() != expected) throw SponsorException("calls do not match")
        val sponsored = opItem.optJSONObject("feePayment")?.optBoolean("sponsored") == true
        val maxFee = AaCodec.uintOf(uo.optString("maxFeePerGas"))
        val paymaster = uo.optString("paymaster", "")
        // A nonzero maxFeePerGas also needs a paymaster that is neither absent nor the literal
        // "null". For example, fee 0 with no paymaster passes, while fee 1 with no paymaster
        // throws.
        if (!sponsored || (maxFee.signum() != 0 && (paymaster.isEmpty() || paymaster == "null"))) throw SponsorException("not sponsored")
        val opHash = AaCodec.userOpHashV07(uo, chainId)
        val req = opItem.optJSONObject("signatureRequest")
        // The request data may be an object holding raw or a plain string. When data is an object,
        // its raw field is used.
        val rawHex = req?.optJSONObject("data")?.optString("raw") ?: req?.optString("data")
        if (rawHex == null || !AaCodec.bytesOf(rawHex).contentEquals(opHash)) throw SponsorException("hash mismatch")
        val authHash: ByteArray? = auth?.let {
            val ad = it.getJSONObject("data")
            val delegate = ad.getString("address").lowercase()
            if (delegate !in AaCodec.DELEGATES) throw SponsorException("delegate not allowed")
            val nonce = AaCodec.uintOf(ad.optString("nonce"))
            // A null accountNonce skips this check, so the authorization's own nonce is hashed as
            // given.
            if (accountNonce != null && nonce != accountNonce) throw SponsorException("authorization nonce mismatch")
            AaCodec.authHash(chainId, delegate, nonce)
        }
        return VerifiedCalls(opItem, auth, opHash, authHash)
    }

    /**
     * Copies type, data and chainId unchanged and attaches the signature as a secp256k1-typed
     * object.
     */
    private fun sendParamsSigned(item: JSONObject, sig: String) = JSONObject()
        .put("type", item.getString("type")).put("data", item.get("data")).put("chainId", item.get("chainId"))
        .put("signature", JSONObject().put("type", "secp256k1").put("data", sig))

    /** Signed send params (UserOperation first, then the authorization when signed). */
    fun sendParams(v: VerifiedCalls, opSig: String, authSig: String?): JSONObject {
        val arr = JSONArray().put(sendParamsSigned(v.opItem, opSig))
        // The authorization is sent only when both its item and its signature exist.
        if (v.authItem != null && authSig != null) arr.put(sendParamsSigned(v.authItem, authSig))
        return JSONObject().put("type", "array").put("data", arr)
    }

    /** 200 confirmed, 100 pending, 0 unknown; txHash from receipts[0].transactionHash. */
    data class CallsStatus(val code: Int, val txHash: String?)

    fun parseStatus(body: String): CallsStatus {
        /**
         * An unparseable body or a missing result yields code 0 and no hash.
         */
        val result = runCatching { JSONObject(body).optJSONObject("result") }.getOrNull() ?: return CallsStatus(0, null)
        val s = result.opt("status")
        /**
         * Numbers are used as given and numeric strings are parsed; otherwise "CONFIRMED" gives
         * 200 and "failed" gives 0.
         */
        val code = when (s) {
            is Number -> s.toInt()
            is String -> s.toIntOrNull() ?: when (s.lowercase()) { "confirmed" -> 200; "pending" -> 100; else -> 0 }
            else -> 0
        }
        /**
         * The hash is kept only when it starts with 0x, so an empty value becomes null.
         */
        val hash = result.optJSONArray("receipts")?.optJSONObject(0)?.optString("transactionHash")?.takeIf { it.startsWith("0x") }
        return CallsStatus(code, hash)
    }

    /** Heuristic: whether an RPC error means the operation was already executed (nonce consumed). */
    fun alreadyExecuted(message: String?): Boolean {
        // Uses a substring match on the lowercased text, so "AA25 invalid account nonce" is true
        // and a null message is false.
        val m = (message ?: "").lowercase()
        return "aa25" in m || "invalid account nonce" in m || "nonce too low" in m || "already known" in m
    }
}
