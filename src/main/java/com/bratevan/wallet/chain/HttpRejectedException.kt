package com.bratevan.wallet.chain

/**
 * The server rejected the request; carries the HTTP [code] and response [body].
 * Subclasses [ChainException] so a caller that handles generic chain errors
 * still works.
 *
 * [body] is server-supplied text and should be treated as untrusted.
 */
class HttpRejectedException(message: String, val code: Int, val body: String) : ChainException(message)
