/*
 * Turns EvmParams into a signed legacy EIP-155 Ethereum transaction through the Trust Wallet core
 * AnySigner and hashes the result. sign builds a Transfer body when there is no call data and a
 * ContractGeneric body otherwise. It wraps that body with chain id, nonce, gas and key and returns
 * the encoded bytes as 0x hex, from which txHash recomputes the txid.
 */
package com.bratevan.wallet.chain

import com.google.protobuf.ByteString
import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import java.math.BigInteger
import wallet.core.java.AnySigner
import wallet.core.jni.CoinType
import wallet.core.jni.Hash
import wallet.core.jni.PrivateKey
import wallet.core.jni.proto.Ethereum

/** Legacy EIP-155 signing through the trust-wallet engine. */
object EvmSigner {
    /**
     * Every numeric field passes through minimalBytes before being wrapped in a ByteString for the
     * engine.
     */
    private fun bs(v: BigInteger) = ByteString.copyFrom(TxCodec.minimalBytes(v))

    fun sign(coin: CoinType, chainId: Long, p: EvmParams, nativeValue: BigInteger, key: PrivateKey): String {
        val tx = Ethereum.Transaction.newBuilder().apply {
            if (p.dataHex.isEmpty()) {
                setTransfer(Ethereum.Transaction.Transfer.newBuilder().setAmount(bs(nativeValue)))
            } else {
                setContractGeneric(
                    Ethereum.Transaction.ContractGeneric.newBuilder()
                        .setAmount(bs(nativeValue)) // zero for USDT transfers
                        .setData(ByteString.copyFrom(TxCodec.hexToBytes(p.dataHex))),
                )
            }
        }
        // toAddress is callTo, so a token transfer is addressed to the contract while the real
        // recipient travels inside the data.
        val input = Ethereum.SigningInput.newBuilder()
            .setChainId(bs(BigInteger.valueOf(chainId)))
            .setNonce(bs(p.nonce))
            .setTxMode(Ethereum.TransactionMode.Legacy)
            .setGasPrice(bs(p.gasPrice))
            .setGasLimit(bs(p.gasLimit))
            .setToAddress(p.callTo)
            .setPrivateKey(ByteString.copyFrom(key.data()))
            .setTransaction(tx)
            .build()
        val out = AnySigner.sign(input, coin, Ethereum.SigningOutput.parser())
        // A non-empty errorMessage from the engine becomes a ChainException, and out.encoded is
        // then never read.
        if (out.errorMessage.isNotEmpty()) throw ChainException(Txt.t(R.string.err_sign, out.errorMessage))
        return "0x" + TxCodec.bytesToHex(out.encoded.toByteArray())
    }

    /** txid = keccak256 of the raw transaction bytes. */
    fun txHash(rawHex: String) = "0x" + TxCodec.bytesToHex(Hash.keccak256(TxCodec.hexToBytes(rawHex)))
}
