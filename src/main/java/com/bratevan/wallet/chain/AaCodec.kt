/*
 * Builds EVM call data and hashes for ERC-4337 v0.7 user operations and EIP-7702 delegation, with
 * no state of its own. Private helpers convert between 0x-prefixed hex, BigInteger and 32-byte ABI
 * words. The public encoders compose these helpers, and every hash goes through Keccak256.
 */
package com.bratevan.wallet.chain

import java.math.BigInteger
import org.json.JSONObject

/** ERC-4337 v0.7 helpers. */
object AaCodec {
    const val ENTRYPOINT_V07 = "0x0000000071727De22E5E9d8BAf0edAc6f37da032"
    val DELEGATES = setOf(
        "0x77021100bd87b7008e5e1989d0eb38555d0d0000",
        "0xec7fa69853cbafacf87b0967400f97fe0676e1ed",
    )

    private fun hex(b: ByteArray) = Hex.encode(b)
    /**
     * An empty string or a bare "0x" becomes empty bytes here, and zero in uint, because decoding
     * or parsing an empty string would throw.
     */
    private fun bytes(h: String) = if (h.isEmpty() || h == "0x") ByteArray(0) else Hex.decode(h.removePrefix("0x"))
    private fun uint(h: String) = if (h.isEmpty() || h == "0x") BigInteger.ZERO else BigInteger(h.removePrefix("0x"), 16)
    private fun pad32(h: String) = h.padStart(64, '0')
    private fun word(n: BigInteger) = pad32(n.toString(16))
    private fun word(n: Long) = word(BigInteger.valueOf(n))
    private fun u256(n: BigInteger) = Hex.decode(word(n))
    /**
     * A 20-byte address is left-padded to a 32-byte word, as in an ABI encoding.
     */
    private fun addr32(a: String) = Hex.decode(pad32(a.removePrefix("0x").lowercase()))

    /** ERC-20 transfer(to,amount). */
    fun transferData(to: String, amount: BigInteger): String =
        "a9059cbb" + pad32(to.removePrefix("0x").lowercase()) + word(amount)

    /**
     * Batch call data (selector 34fcd5be), encoded manually: a head of offsets followed by
     * one (target, 0, data) element per call.
     */
    fun executeBatchData(target: String, datas: List<String>): String {
        // Each element is made of the target word, a value of 0, a data offset of 96 (the three
        // head words), the byte length, and the data right-padded to 32 bytes; 68-byte data
        // becomes 192 hex chars.
        val elems = datas.map { d ->
            val len = (d.length / 2)
            val padded = d.padEnd(((len + 31) / 32) * 64, '0')
            pad32(target.removePrefix("0x").lowercase()) + word(0L) + word(96L) + word(len.toLong()) + padded
        }
        // Offsets count from just after the array length. For two calls the first is 64, and if
        // element one carries 68-byte data (224 bytes in all) the second is 288.
        var offset = 32L * datas.size
        val offsets = elems.map { e -> word(offset).also { offset += (e.length / 2) } }
        return "34fcd5be" + word(32L) + word(datas.size.toLong()) +
            offsets.joinToString("") + elems.joinToString("")
    }

    /** ERC-4337 v0.7 PackedUserOperation hash. */
    fun userOpHashV07(op: JSONObject, chainId: Long): ByteArray {
        val factory = op.optString("factory", "")
        // A JSON null read as a string yields "null", so it counts as no factory.
        val initCode = if (factory.isEmpty() || factory == "null") ByteArray(0)
        else bytes(factory) + bytes(op.optString("factoryData", ""))

        val pm = op.optString("paymaster", "")
        val pmAndData = if (pm.isEmpty() || pm == "null") ByteArray(0) else {
            // Each paymaster gas limit takes 16 bytes (32 hex chars) after the paymaster address.
            bytes(pm) +
                uint(op.optString("paymasterVerificationGasLimit")).toString(16).padStart(32, '0').let { Hex.decode(it) } +
                uint(op.optString("paymasterPostOpGasLimit")).toString(16).padStart(32, '0').let { Hex.decode(it) } +
                bytes(op.optString("paymasterData", ""))
        }

        // verificationGasLimit takes the high 128 bits and callGasLimit the low 128; gasFees packs
        // the two fee values the same way.
        val accountGasLimits = uint(op.getString("verificationGasLimit")).shiftLeft(128)
            .or(uint(op.getString("callGasLimit")))
        val gasFees = uint(op.getString("maxPriorityFeePerGas")).shiftLeft(128)
            .or(uint(op.getString("maxFeePerGas")))

        // Eight 32-byte words, with the variable-length fields replaced by their Keccak hashes.
        val packed = addr32(op.getString("sender")) +
            u256(uint(op.getString("nonce"))) +
            Keccak256.hash(initCode) +
            Keccak256.hash(bytes(op.getString("callData"))) +
            u256(accountGasLimits) +
            u256(uint(op.getString("preVerificationGas"))) +
            u256(gasFees) +
            Keccak256.hash(pmAndData)

        // The final hash ties the operation to this entry point and chain.
        val enc = Keccak256.hash(packed) + addr32(ENTRYPOINT_V07) + u256(BigInteger.valueOf(chainId))
        return Keccak256.hash(enc)
    }

    // --- EIP-7702 ---------------------------------------------------------------------------

    private fun rlpBytes(b: ByteArray): ByteArray =
        if (b.size == 1 && b[0].toInt() and 0xff < 0x80) b
        else { require(b.size < 56) { "long rlp item" }; byteArrayOf((0x80 + b.size).toByte()) + b }

    /**
     * toByteArray can add a leading sign byte, which is stripped here: 255 gives [0x00,0xff], then
     * [0xff], then 0x81 0xff. Zero encodes as 0x80.
     */
    private fun rlpInt(n: BigInteger): ByteArray =
        rlpBytes(if (n.signum() == 0) ByteArray(0) else n.toByteArray().dropWhile { it == 0.toByte() }.toByteArray())

    /** authHash = keccak(0x05 || rlp([chainId, delegate, nonce])) per EIP-7702. */
    fun authHash(chainId: Long, delegate: String, nonce: BigInteger): ByteArray {
        val inner = rlpInt(BigInteger.valueOf(chainId)) +
            rlpBytes(Hex.decode(delegate.removePrefix("0x").lowercase())) + rlpInt(nonce)
        // The single-byte list prefix 0xc0+len is only valid for payloads under 56 bytes.
        require(inner.size < 56)
        val tx = byteArrayOf(0x05) + byteArrayOf((0xc0 + inner.size).toByte()) + inner
        return Keccak256.hash(tx)
    }

    /** hash = keccak("\x19Ethereum Signed Message:\n32" || rawHash). */
    fun personalHash(raw32: ByteArray): ByteArray {
        val prefix = "\u0019Ethereum Signed Message:\n32".toByteArray()
        return Keccak256.hash(prefix + raw32)
    }

    /** Wire signature format: r||s||v with v raised to {27,28} when given as {0,1}. */
    fun signatureHex(sig65: ByteArray): String {
        require(sig65.size == 65)
        // Masking reads v as unsigned; 0 becomes 27 and 1 becomes 28, while 27 and 28 stay as they
        // are.
        val v = sig65[64].toInt() and 0xff
        // Working on a copy leaves the caller's array unchanged.
        val out = sig65.copyOf()
        out[64] = (if (v < 27) v + 27 else v).toByte()
        return "0x" + hex(out)
    }

    /**
     * The private helpers are exposed here for other callers.
     */
    fun hexOf(b: ByteArray) = "0x" + hex(b)
    internal fun uintOf(h: String) = uint(h)
    internal fun bytesOf(h: String) = bytes(h)
}
