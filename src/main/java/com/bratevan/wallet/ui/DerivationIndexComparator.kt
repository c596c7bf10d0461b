package com.bratevan.wallet.ui

import com.bratevan.wallet.wallet.Account

// Sorterar konton stigande efter derivationsindex.

class DerivationIndexComparator : Comparator<Account> { override fun compare(a: Account, b: Account) = compareValues(a.derivationIndex, b.derivationIndex) }
