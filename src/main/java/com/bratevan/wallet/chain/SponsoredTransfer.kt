package com.bratevan.wallet.chain

import com.bratevan.wallet.net.ProxyClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import wallet.core.jni.Curve
import wallet.core.jni.PrivateKey
import java.io.IOException
import java.math.BigInteger

/** Sponsored USDT send through the proxy's account-abstraction endpoint.
 *  Each transfer carries two calls: one to the recipient and one to
 *  the sponsor's fee recipient. */
internal object SponsoredTransfer {

    /** Thrown on a 409 rejection: the quote must be renewed. */
    class RequoteException(message: String) : ChainException(message)

    /** Asks the proxy for a fee quote. Null on chain, sponsor or
     *  JSON errors. */
    fun quote(client: ProxyClient, spec: SponsorSpec, from: String, to: String, amount: BigInteger): FeeQuote? {
        return try {
            val resp = client.post("/fee/quote", JSONObject()
                .put("network", spec.name).put("from", from).put("to", to)
                .put("amount", amount.toString()).toString())
            FeeQuote.parse(resp)
        } catch (_: ChainException) {
            null
        } catch (_: SponsorException) {
            null
        } catch (_: JSONException) {
            null
        }
    }

    @Throws(HttpRejectedException::class, RequoteException::class)
    private fun aa(
        client: ProxyClient,
        spec: SponsorSpec,
        quote: FeeQuote?,
        method: String,
        params: JSONArray
    ): JSONObject {
        val body = JSONObject().put("rpc", JSONObject().put("method", method).put("params", params))
        // status passes a null quote, so its body has no quote field.
        if (quote != null) body.put("quote", quote.json)
        val resp = try {
            client.post("/aa/${spec.name}", body.toString())
        } catch (e: HttpRejectedException) {
            // A 409 means the quote must be renewed.
            if (e.code == 409) throw RequoteException(e.message ?: "requote")
            throw e
        }
        val json = JSONObject(resp)
        // An error object in the reply becomes a ChainException.
        json.optJSONObject("error")?.let { throw ChainException(it.optString("message", "error")) }
        return json
    }

    /** Pending transaction count of the address, or null on any
     *  failure. */
    fun accountNonce(client: ProxyClient, network: NetworkConfig, address: String): BigInteger? =
        runCatching {
            val batch = JSONArray()
                .put(JSONObject().put("jsonrpc", "2.0").put("id", 1)
                    .put("method", "eth_getTransactionCount")
                    .put("params", JSONArray().put(address).put("pending")))
            val raw = client.post(network.proxyPath, batch.toString())
            // The batch holds one request with id 1, so the reply is looked up under that id. If
            // that entry is missing, !! throws and runCatching turns it into null.
            Codec.hexToUint(Codec.parseRpcBatch(raw)[1]!!)
        }.getOrNull()

    /** wallet_prepareCalls for the transfer and fee calls; returns
     *  the relay's result object. */
    @Throws(HttpRejectedException::class, RequoteException::class, JSONException::class)
    fun prepare(client: ProxyClient, network: NetworkConfig, quote: FeeQuote): JSONObject {
        // A network with no sponsor fails here with IllegalArgumentException.
        val spec = requireNotNull(network.sponsor)
        // The order is fixed: first quote.amount to quote.to, then quote.total to the fee
        // recipient. Both calls go to the USDT contract.
        val calls = JSONArray()
            .put(JSONObject().put("to", network.usdtContract)
                .put("data", "0x" + AaCodec.transferData(quote.to, quote.amount)))
            .put(JSONObject().put("to", network.usdtContract)
                .put("data", "0x" + AaCodec.transferData(spec.feeRecipient, quote.total)))
        // The chain id is sent as hex, so 137 becomes "0x89".
        val params = JSONObject()
            .put("from", quote.from).put("chainId", "0x" + network.chainId.toString(16))
            .put("calls", calls)
            .put("capabilities", JSONObject().put("eip7702Auth", true))
        return aa(client, spec, quote, "wallet_prepareCalls",
            JSONArray().put(params)).getJSONObject("result")
    }

    /** Signs the operation hash and, when present, the authorization
     *  hash. */
    @Throws(IOException::class, JSONException::class)
    fun sign(v: VerifiedCalls, key: PrivateKey): JSONObject {
        // The operation hash is signed after personal-message hashing. The authorization hash is
        // signed as it is.
        val opSignature = AaCodec.signatureHex(key.sign(AaCodec.personalHash(v.opHash), Curve.SECP256K1))
        val authSignature = v.authHash?.let { AaCodec.signatureHex(key.sign(it, Curve.SECP256K1)) }
        return AaVerify.sendParams(v, opSignature, authSignature)
    }

    /** wallet_sendPreparedCalls. Returns null when the calls were
     *  already executed. */
    fun submit(client: ProxyClient, spec: SponsorSpec, quote: FeeQuote, params: JSONObject): String? {
        val resp = try {
            // RequoteException is itself a ChainException, so it is rethrown here first. Otherwise
            // it would fall into the branch below and be checked for the already-executed message.
            aa(client, spec, quote, "wallet_sendPreparedCalls", JSONArray().put(params))
        } catch (e: RequoteException) {
            throw e
        } catch (e: NetworkUncertainException) {
            throw e
        } catch (e: ChainException) {
            // This is the only path that returns null. Callers read null as "already executed", so
            // it must not mean failure.
            if (AaVerify.alreadyExecuted(e.message)) return null
            throw e
        }
        // The relay may answer with an object, an array or a bare string. An empty id counts as
        // absent. A reply with no usable id throws instead of returning null.
        return when (val r = resp.opt("result")) {
            is JSONObject -> r.optJSONArray("preparedCallIds")?.optString(0)?.takeIf { it.isNotEmpty() }
                ?: r.optString("id").takeIf { it.isNotEmpty() }
            is JSONArray -> r.optString(0).takeIf { it.isNotEmpty() }
            is String -> r
            else -> null
        } ?: throw NetworkUncertainException("no call id")
    }

    fun status(client: ProxyClient, spec: SponsorSpec, callId: String): AaVerify.CallsStatus {
        return try {
            val resp = aa(client, spec, null, "wallet_getCallsStatus", JSONArray().put(callId))
            AaVerify.parseStatus(resp.toString())
        } catch (_: ChainException) {
            // Only ChainException maps to CallsStatus(0, null). HTTP rejections and
            // RequoteException reach the caller.
            AaVerify.CallsStatus(0, null)
        }
    }

    /** Serializes the quote and the send params behind an "aa:"
     *  prefix. */
    @Throws(JSONException::class)
    fun encodeRaw(quote: FeeQuote, params: JSONObject): String =
        "aa:" + JSONObject().put("quote", quote.json).put("params", params)

    fun decodeRaw(raw: String?): Pair<FeeQuote, JSONObject>? {
        if (raw == null || !raw.startsWith("aa:")) return null
        return runCatching {
            // Dropping the 3-character "aa:" prefix reverses encodeRaw. Malformed JSON or a
            // missing key gives null.
            val o = JSONObject(raw.substring(3))
            FeeQuote(o.getJSONObject("quote")) to o.getJSONObject("params")
        }.getOrNull()
    }
}
