package com.bratevan.wallet.chain

import org.json.JSONObject

/** Prepared calls that passed [AaVerify.verify], with the hashes to sign (authorization ones only when present). */
class VerifiedCalls(
    val opItem: JSONObject,
    val authItem: JSONObject?,
    val opHash: ByteArray,
    val authHash: ByteArray?,
)
