package com.bratevan.wallet.chain

/** 요청 한도 초과를 나타내는 체인 예외. */
class RateLimitedException(message: String) : ChainException(message)
