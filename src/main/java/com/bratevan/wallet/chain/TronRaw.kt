/*
 * Builds TRON transaction raw_data bytes by writing the protobuf encoding by hand. varint writes
 * base-128 integers, and bytesField and intField prefix each value with its field tag. trigger and
 * trxTransfer nest the contract message inside an Any, the Any inside a Contract, and the Contract
 * inside raw_data next to the Ref block fields, the expiration and the timestamp. transferData
 * builds the TRC20 call data that trc20Transfer hands to trigger. Each message writes its fields
 * in ascending field-number order.
 */
package com.bratevan.wallet.chain

import java.io.ByteArrayOutputStream
import java.math.BigInteger

/**
 * TRON 交易的原始构造（纯字节运算）：直接编码 Transaction_raw 的 protobuf 字节。
 */
object TronRaw {

    /**
     * Holds the reference-block fields that raw_data stores as ref_block_bytes (field 1) and
     * ref_block_hash (field 4).
     */
    class Ref(val bytes: ByteArray, val hash: ByteArray) {
        companion object {
            /** 由块 ID 与块高构造引用块：bytes 为块高低 2 字节，hash 为块 ID 的第 8–16 字节。 */
            fun fromBlock(blockIdHex: String, number: Long): Ref {
                // The block number is cut to its low two bytes by the shift and toByte truncation,
                // so number 0x1234ABCD gives bytes [0xAB, 0xCD].
                val id = TxCodec.hexToBytes(blockIdHex)
                require(id.size == 32) { "bad block id" }
                return Ref(
                    bytes = byteArrayOf((number shr 8).toByte(), number.toByte()),
                    hash = id.copyOfRange(8, 16),
                )
            }
        }
    }

    /**
     * Writes 7 bits per byte, low group first, and sets 0x80 on every byte except the last, so 300
     * becomes 0xAC 0x02. Negative values fail the require, so every integer field must be
     * non-negative.
     */
    private fun varint(out: ByteArrayOutputStream, v: Long) {
        var n = v
        require(n >= 0)
        while (true) {
            val b = (n and 0x7f).toInt()
            n = n ushr 7
            if (n == 0L) { out.write(b); break }
            out.write(b or 0x80)
        }
    }

    private fun bytesField(out: ByteArrayOutputStream, field: Int, data: ByteArray) {
        // The tag is the field number shifted left by 3, ORed with wire type 2 (length-delimited),
        // so field 11 gives 0x5A. The tag is followed by the length and then the raw bytes.
        varint(out, (field.toLong() shl 3) or 2)
        varint(out, data.size.toLong())
        out.write(data)
    }

    private fun intField(out: ByteArrayOutputStream, field: Int, v: Long) {
        // Wire type 0 leaves the tag as just the shifted field number, so field 18 gives 144,
        // which is written as 0x90 0x01.
        varint(out, field.toLong() shl 3)
        varint(out, v)
    }

    /** TRC20 transfer(address,uint256) 调用数据（4 选择器 + 32 字节左补零参数）。 */
    fun transferData(toHex41: String, amount: BigInteger): ByteArray {
        // The 42 hex characters are the 0x41 prefix plus a 20-byte address. The prefix is dropped
        // and the rest is left-padded to a 32-byte word.
        require(toHex41.length == 42 && toHex41.startsWith("41"))
        require(amount.signum() >= 0 && amount.bitLength() <= 256)
        val to32 = toHex41.substring(2).padStart(64, '0')
        // The 256-bit limit keeps the hex at 64 characters or fewer, because padStart never
        // truncates. For example, 1000000 becomes f4240 padded to 64 characters, and the result is
        // 4 + 32 + 32 = 68 bytes.
        val amt32 = amount.toString(16).padStart(64, '0')
        return TxCodec.hexToBytes("a9059cbb$to32$amt32")
    }

    /** TRC20 转账的 raw_data：以 TriggerSmartContract 调用 transfer。 */
    fun trc20Transfer(
        ownerHex41: String, contractHex41: String, toHex41: String, amount: BigInteger,
        ref: Ref, expiration: Long, timestamp: Long, feeLimit: Long,
    ): ByteArray = trigger(ownerHex41, contractHex41, transferData(toHex41, amount), ref, expiration, timestamp, feeLimit)

    /**
     * raw_data：TriggerSmartContract（type=31）的 Any，携带调用数据。
     * `feeLimit` 写入字段 18（单位 SUN）。
     */
    fun trigger(
        ownerHex41: String, contractHex41: String, data: ByteArray,
        ref: Ref, expiration: Long, timestamp: Long, feeLimit: Long,
    ): ByteArray {
        // The TriggerSmartContract body holds owner, contract address and call data as fields 1, 2
        // and 4.
        val value = ByteArrayOutputStream()
        bytesField(value, 1, TxCodec.hexToBytes(ownerHex41))
        bytesField(value, 2, TxCodec.hexToBytes(contractHex41))
        bytesField(value, 4, data)

        // The Any wrapper pairs the message's type URL (field 1) with its encoded bytes (field 2).
        val any = ByteArrayOutputStream()
        bytesField(any, 1, "type.googleapis.com/protocol.TriggerSmartContract".toByteArray())
        bytesField(any, 2, value.toByteArray())

        val contract = ByteArrayOutputStream()
        intField(contract, 1, 31)                       // type = TriggerSmartContract
        bytesField(contract, 2, any.toByteArray())      // parameter

        val raw = ByteArrayOutputStream()
        bytesField(raw, 1, ref.bytes)                   // ref_block_bytes
        bytesField(raw, 4, ref.hash)                    // ref_block_hash
        intField(raw, 8, expiration)
        bytesField(raw, 11, contract.toByteArray())
        intField(raw, 14, timestamp)                    // 时间戳（毫秒）
        intField(raw, 18, feeLimit)                     // fee_limit（字段 18）
        return raw.toByteArray()
    }

    /** raw_data：TransferContract 的 Any（type=1）。 */
    fun trxTransfer(
        ownerHex41: String, toHex41: String, amountSun: Long,
        ref: Ref, expiration: Long, timestamp: Long,
    ): ByteArray {
        // A zero or negative amount is rejected here. The tag-only layout of intField would
        // otherwise still encode zero.
        require(amountSun > 0)
        val value = ByteArrayOutputStream()
        bytesField(value, 1, TxCodec.hexToBytes(ownerHex41))
        bytesField(value, 2, TxCodec.hexToBytes(toHex41))
        intField(value, 3, amountSun)

        val any = ByteArrayOutputStream()
        bytesField(any, 1, "type.googleapis.com/protocol.TransferContract".toByteArray())
        bytesField(any, 2, value.toByteArray())

        val contract = ByteArrayOutputStream()
        intField(contract, 1, 1)                        // type = TransferContract
        bytesField(contract, 2, any.toByteArray())      // parameter

        val raw = ByteArrayOutputStream()
        bytesField(raw, 1, ref.bytes)
        bytesField(raw, 4, ref.hash)
        intField(raw, 8, expiration)
        bytesField(raw, 11, contract.toByteArray())
        intField(raw, 14, timestamp)                    // 时间戳（毫秒）
        return raw.toByteArray()
    }
}
