package com.bratevan.wallet.wallet

/** Signals a wrong password. */
class WrongPasswordException : Exception("wrong password")
