package com.bratevan.wallet.chain

/** sponsor 요청 실패. */
class SponsorException(message: String) : Exception(message)
