package com.bratevan.wallet.wallet

/** How the imported secret is represented. */
enum class WalletKind { MNEMONIC, PRIVATE_KEY }
