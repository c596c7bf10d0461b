package com.bratevan.wallet.wallet

/** 钱包已导入。 */
class DuplicateWalletException : Exception("wallet already imported")
