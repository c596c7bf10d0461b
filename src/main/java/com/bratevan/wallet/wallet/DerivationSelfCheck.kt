/*
 * Runs a recovery self-check: derives accounts 0 and 1 from a fixed English and a fixed Chinese
 * mnemonic via WalletService.deriveAccounts, compares each address to a per-chain table, and
 * returns pass/fail with one display line per address; the Chinese vector needs
 * ChineseMnemonic.available.
 */
package com.bratevan.wallet.wallet

/**
 * 恢复兼容自检：用固定助记词确认派生结果与预期地址一致。
 */
object DerivationSelfCheck {
    private const val TEST_MNEMONIC =
        "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"

    /** accountIndex -> (链标识 -> 地址)。 */
    val expected: Map<Int, Map<String, String>> = mapOf(
        0 to mapOf(
            "tron" to "TUEZSdKsoDHQMeZwihtdoBiN46zxhGWYdH",
            "ethereum" to "0x9858EfFD232B4033E47d90003D41EC34EcaEda94",
            "bsc" to "0x9858EfFD232B4033E47d90003D41EC34EcaEda94",
        ),
        1 to mapOf(
            "tron" to "TSeJkUh4Qv67VNFwY8LaAxERygNdy6NQZK",
            "ethereum" to "0x6Fac4D18c912343BF86fa7049364Dd4E424Ab9C0",
            "bsc" to "0x6Fac4D18c912343BF86fa7049364Dd4E424Ab9C0",
        ),
    )

    // 中文助记词的自检向量。
    private const val TEST_MNEMONIC_ZH = "点 挡 眼 器 哥 舒 久 示 止 累 夏 便"
    val expectedZh: Map<Int, Map<String, String>> = mapOf(
        0 to mapOf(
            "tron" to "TTwdNPbqLh1FPwubUmEDuTLQ5onqxCJiwj",
            "ethereum" to "0x517b9BBcbd17635e0b9D6C9f4432E24174A94815",
            "bsc" to "0x517b9BBcbd17635e0b9D6C9f4432E24174A94815",
        ),
        1 to mapOf(
            "tron" to "TXqovU44yCKHEjrN4TW3aZF6ZJ4gvEDDe6",
            "ethereum" to "0xF157EAB8C1f4a6a4FB05478DCB53c76F3b1aD482",
            "bsc" to "0xF157EAB8C1f4a6a4FB05478DCB53c76F3b1aD482",
        ),
    )

    private fun check(
        mnemonic: String,
        want: Map<Int, Map<String, String>>,
        tag: String,
        lines: MutableList<String>,
    ): Boolean {
        var ok = true
        // Only indices that are keys of the wanted table are derived, here 0 and 1.
        val acc = WalletService.deriveAccounts(mnemonic, want.keys.toList())
        for ((idx, addrs) in acc) {
            for (a in addrs) {
                // A chain id missing from the table yields null, which never equals an address, so
                // it counts as a mismatch.
                val good = want[idx]?.get(a.chain.id) == a.address
                ok = ok && good
                // Index prints one-based after the tag, e.g. English index 0 as #1, Chinese as
                // 中#1.
                lines += "${if (good) "✓" else "✗"} $tag#${idx + 1} ${a.chain.tokenStandard}  ${a.address}"
            }
        }
        return ok
    }

    data class Result(val passed: Boolean, val lines: List<String>)

    /** 英文向量 + 中文向量（词表未装则判为失败并提示）。 */
    fun run(): Result = try {
        val lines = mutableListOf<String>()
        var ok = check(TEST_MNEMONIC, expected, "", lines)
        /**
         * check runs before && ok so Chinese lines are still collected when the English vector
         * already failed.
         */
        if (ChineseMnemonic.available) ok = check(TEST_MNEMONIC_ZH, expectedZh, "中", lines) && ok
        else { ok = false; lines += "✗ 中文词表未装载" }
        Result(ok, lines)
    } catch (e: Throwable) {
        // Any throwable discards the lines gathered so far and returns one failure line naming the
        // exception.
        Result(false, listOf("✗ ${e.javaClass.simpleName}: ${e.message}"))
    }
}
