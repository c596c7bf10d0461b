/*
 * Signs a USDT transfer call on chain 97 with the account-0 key of the fixed test phrase, decodes
 * the raw bytes with web3j, and checks the recovered sender, chain id, target contract and call
 * data.
 */
package com.bratevan.wallet.chain

import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.web3j.crypto.SignedRawTransaction
import org.web3j.crypto.TransactionDecoder
import wallet.core.jni.CoinType
import wallet.core.jni.HDWallet

class SignerTest {
    @Test fun evmSignatureRecoversSender() {
        val key = HDWallet("abandon ".repeat(11) + "about", "").getKey(CoinType.SMARTCHAIN, "m/44'/60'/0'/0/0")
        // The recipient is given without the 0x prefix.
        val data = TxCodec.transferData("6Fac4D18c912343BF86fa7049364Dd4E424Ab9C0", BigInteger.valueOf(1000))
        val p = EvmParams(BigInteger.valueOf(7), BigInteger.valueOf(3_000_000_000L), BigInteger.valueOf(60_000),
            BscAdapter.testnet.usdtContract, data)
        val raw = EvmSigner.sign(CoinType.SMARTCHAIN, 97, p, BigInteger.ZERO, key)
        val tx = TransactionDecoder.decode(raw) as SignedRawTransaction
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", tx.from)
        assertEquals(97L, tx.chainId)
        assertEquals(BscAdapter.testnet.usdtContract.lowercase(), tx.to)
        // web3j returns the call data lower-cased and with 0x, so both sides are normalised before
        // comparing.
        assertEquals(data.lowercase(), tx.data.removePrefix("0x"))
    }
}
