/*
 * Signs a TRON transfer locally with Trust Wallet Core's AnySigner. sign reads the latest block
 * header from the nowBlock JSON and builds a Tron.Transaction with that header, the current time
 * and an expiration of block timestamp plus TronSponsor.EXPIRY_MS. It adds either a TRC20 or a
 * native transfer according to tx.kind. It returns the signer's JSON, the hex txid and the
 * expiration.
 */
package com.bratevan.wallet.chain

import com.google.protobuf.ByteString
import com.bratevan.wallet.R
import com.bratevan.wallet.i18n.Txt
import org.json.JSONObject
import wallet.core.java.AnySigner
import wallet.core.jni.CoinType
import wallet.core.jni.PrivateKey
import wallet.core.jni.proto.Tron

/** TRON 本地签名器。 */
object TronSigner {

    /**
     * expires equals the expiration written into the transaction, in milliseconds.
     */
    data class Signed(val json: String, val txid: String, val expires: Long)

    /**
     * 以最新块构造块头并签名交易，不接触网络。
     * 过期时间 = 块时间戳 + 10 分钟。
     */
    fun sign(
        tx: PreparedTx,
        nowBlock: JSONObject,
        key: PrivateKey,
    ): Signed {
        /**
         * Required keys read with getLong or getString throw JSONException if absent, while
         * version falls back to 0.
         */
        val raw = nowBlock.getJSONObject("block_header").getJSONObject("raw_data")
        val header = Tron.BlockHeader.newBuilder()
            .setTimestamp(raw.getLong("timestamp"))
            .setTxTrieRoot(ByteString.copyFrom(TxCodec.hexToBytes(raw.optString("txTrieRoot"))))
            .setParentHash(ByteString.copyFrom(TxCodec.hexToBytes(raw.getString("parentHash"))))
            .setNumber(raw.getLong("number"))
            .setWitnessAddress(ByteString.copyFrom(TxCodec.hexToBytes(raw.getString("witness_address"))))
            .setVersion(raw.optInt("version", 0))
            .build()
        /**
         * The timestamp comes from the device clock, but the expiration is anchored to the block
         * time.
         */
        val now = System.currentTimeMillis()
        val expiration = raw.getLong("timestamp") + TronSponsor.EXPIRY_MS
        val t = Tron.Transaction.newBuilder()
            .setTimestamp(now)
            .setExpiration(expiration)
            .setBlockHeader(header)
        /**
         * USDT sets a fee limit and a TRC20 contract whose amount is the bytes from
         * TxCodec.minimalBytes; NATIVE sends the amount as a long.
         */
        when (tx.kind) {
            TxKind.USDT -> {
                t.setFeeLimit(tx.tronFeeLimit)
                    .setTransferTrc20Contract(
                        Tron.TransferTRC20Contract.newBuilder()
                            .setContractAddress(tx.chain.network.usdtContract)
                            .setOwnerAddress(tx.from)
                            .setToAddress(tx.to)
                            .setAmount(ByteString.copyFrom(TxCodec.minimalBytes(tx.amount)))
                    )
            }
            TxKind.NATIVE -> {
                t.setTransfer(
                    Tron.TransferContract.newBuilder()
                        .setOwnerAddress(tx.from)
                        .setToAddress(tx.to)
                        .setAmount(TronAmount.longValueExact(tx.amount))
                )
            }
        }
        val input = Tron.SigningInput.newBuilder()
            .setTransaction(t)
            .setPrivateKey(ByteString.copyFrom(key.data()))
            .build()
        /**
         * The signer reports failures through errorMessage rather than by throwing, so a non-empty
         * message is turned into a localized ChainException.
         */
        val out = AnySigner.sign(input, CoinType.TRON, Tron.SigningOutput.parser())
        if (out.errorMessage.isNotEmpty()) {
            throw ChainException(Txt.t(R.string.err_sign, out.errorMessage))
        }
        /**
         * txid is the hex form of the signer's transaction id bytes.
         */
        return Signed(json = out.json, txid = TxCodec.bytesToHex(out.id.toByteArray()), expires = expiration)
    }
}
