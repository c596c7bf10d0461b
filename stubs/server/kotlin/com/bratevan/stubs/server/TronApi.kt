// Stand-in for the TRON full node HTTP API and its account-history listings behind the wallet's proxy, written
// for this project: answered from the shared Ledger, with signed transactions decoded from their protobuf raw_data.
package com.bratevan.stubs.server

import java.math.BigInteger
import java.nio.charset.StandardCharsets.UTF_8
import org.json.JSONArray
import org.json.JSONObject
import org.web3j.crypto.ECDSASignature
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric
import stubs.tron.TronChain

internal class TronApi(private val ledger: Ledger) {
    /** A signed transaction as sent: its decoded raw_data, the raw bytes, signatures and id. */
    class Signed(val raw: TronChain.Transaction.raw, val bytes: ByteArray, val signatures: List<String>, val id: String) {
        val owner: String get() = Base58.encode(contractValue().first.toByteArray())
        val size: Long get() = bytes.size + 65L * signatures.size + 64

        /** The owner address and the contract's decoded message. */
        fun contractValue(): Pair<com.google.protobuf.ByteString, Any> {
            val c = raw.getContract(0)
            return when (c.type) {
                TronChain.Transaction.Contract.ContractType.TransferContract ->
                    TronChain.TransferContract.parseFrom(c.parameter.value).let { it.ownerAddress to it }
                TronChain.Transaction.Contract.ContractType.TriggerSmartContract ->
                    TronChain.TriggerSmartContract.parseFrom(c.parameter.value).let { it.ownerAddress to it }
                else -> throw IllegalArgumentException("contract type ${c.type}")
            }
        }
    }

    class Rejected(val code: String, message: String) : Exception(message)

    fun parse(tx: JSONObject): Signed {
        val bytes = Numeric.hexStringToByteArray(tx.getString("raw_data_hex"))
        val raw = TronChain.Transaction.raw.parseFrom(bytes)
        require(raw.contractCount == 1) { "one contract expected" }
        val sigs = tx.getJSONArray("signature").let { a -> (0 until a.length()).map { a.getString(it) } }
        return Signed(raw, bytes, sigs, hex(sha256(bytes)))
    }

    fun handle(c: Chain, sub: String, query: Map<String, String>, body: String): String {
        val req = if (body.isBlank()) JSONObject() else JSONObject(body)
        return synchronized(ledger) {
            // Only four chain parameters are listed here, at fixed values, and getcontract knows
            // only the configured USDT contract and gives an empty object for any other address; a
            // TRON full node lists every parameter its network currently has and describes any
            // deployed contract.
            when (sub) {
                "wallet/getaccount" -> account(c, req)
                "wallet/getaccountresource" -> resources(c, req)
                "wallet/getchainparameters" -> JSONObject().put("chainParameter", JSONArray(listOf(
                    "getEnergyFee" to ENERGY_FEE, "getTransactionFee" to TX_FEE,
                    "getCreateNewAccountFeeInSystemContract" to CREATE_FEE, "getCreateAccountFee" to CREATE_ACCOUNT_FEE,
                ).map { JSONObject().put("key", it.first).put("value", it.second) }))
                "wallet/triggerconstantcontract" -> constant(c, req)
                "wallet/getcontract" -> if (Base58.tron(req.optString("value")) != c.net.usdt) JSONObject() else JSONObject()
                    .put("origin_address", Base58.encode(Numeric.hexStringToByteArray(Chain.WITNESS))).put("contract_address", c.net.usdt)
                    .put("consume_user_resource_percent", 100).put("origin_energy_limit", 10_000_000).put("name", "TetherToken")
                "wallet/getnowblock" -> c.head().let { b ->
                    JSONObject().put("blockID", hex(b.id)).put("block_header", JSONObject().put("raw_data", b.header))
                }
                "wallet/broadcasttransaction" -> broadcast(c, req)
                "wallet/gettransactionbyid" -> c.txs[req.optString("value").lowercase()]?.let { txJson(it) } ?: JSONObject()
                "wallet/gettransactioninfobyid" -> c.txs[req.optString("value").lowercase()]?.takeIf { it.block != null }?.let { info(it) } ?: JSONObject()
                else -> history(c, sub, query)
            }.toString()
        }
    }

    private fun address(req: JSONObject, key: String) = Base58.tron(req.optString(key)) ?: throw IllegalArgumentException("bad $key")

    private fun account(c: Chain, req: JSONObject): JSONObject {
        val a = address(req, "address")
        val acct = c.peek(a)?.takeIf { it.activated } ?: return JSONObject()
        return JSONObject().put("address", a).put("balance", acct.native.toLong())
    }

    /**
     * Free bandwidth comes back in full when the UTC day number changes, whereas on TRON it
     * recovers gradually over a rolling 24-hour window.
     */
    fun freeNetLeft(a: Account): Long {
        val day = System.currentTimeMillis() / 86_400_000
        if (a.freeNetDay != day) { a.freeNetDay = day; a.freeNetUsed = 0 }
        return FREE_NET - a.freeNetUsed
    }

    private fun resources(c: Chain, req: JSONObject): JSONObject {
        val a = c.peek(address(req, "address")) ?: Account()
        freeNetLeft(a)
        return JSONObject().put("freeNetLimit", if (a.activated) FREE_NET else 0).put("freeNetUsed", a.freeNetUsed)
            .put("NetLimit", a.net).put("NetUsed", 0).put("EnergyLimit", a.energy).put("EnergyUsed", 0)
    }

    /** Energy of a USDT transfer: writing a new holder's balance costs more. */
    fun tokenEnergy(c: Chain, to: String) = if ((c.peek(to)?.usdt ?: BigInteger.ZERO).signum() == 0) 130_285L else 64_285L

    /**
     * Only balanceOf and transfer on the configured USDT contract are answered, read from the
     * ledger with fixed energy figures (935, and 64,285 or 130,285 for a transfer); a full node
     * runs the call in its virtual machine, while here any other selector simply reverts.
     */
    private fun constant(c: Chain, req: JSONObject): JSONObject {
        if (Base58.tron(req.optString("contract_address")) != c.net.usdt) return JSONObject().put("result", JSONObject()
            .put("code", "CONTRACT_VALIDATE_ERROR").put("message", hex("No contract or not a smart contract".toByteArray())))
        val p = req.optString("parameter")
        val owner = address(req, "owner_address")
        val ok = JSONObject().put("result", true)
        return when (req.optString("function_selector")) {
            "balanceOf(address)" -> JSONObject().put("result", ok).put("energy_used", 935)
                .put("constant_result", JSONArray().put(word(c.peek(Base58.encode(Numeric.hexStringToByteArray("41" + p.takeLast(40))))?.usdt ?: BigInteger.ZERO)))
                .put("transaction", JSONObject().put("ret", JSONArray().put(JSONObject())))
            "transfer(address,uint256)" -> {
                require(p.length == 128) { "bad parameter" }
                val to = Base58.encode(Numeric.hexStringToByteArray("41" + p.substring(24, 64)))
                val enough = (c.peek(owner)?.usdt ?: BigInteger.ZERO) >= BigInteger(p.substring(64), 16)
                JSONObject().put("result", ok).put("energy_used", tokenEnergy(c, to))
                    .put("constant_result", JSONArray().put(if (enough) word(BigInteger.ONE) else ""))
                    .put("transaction", JSONObject().put("ret", JSONArray().put(JSONObject().put("contractRet", if (enough) "SUCCESS" else "REVERT"))))
            }
            else -> JSONObject().put("result", ok).put("transaction", JSONObject().put("ret", JSONArray().put(JSONObject().put("contractRet", "REVERT"))))
        }
    }

    private fun broadcast(c: Chain, req: JSONObject): JSONObject {
        val s = runCatching { parse(req) }.getOrElse {
            return JSONObject().put("code", "OTHER_ERROR").put("message", hex("bad transaction: ${it.message}".toByteArray()))
        }
        return try {
            verify(c, s); execute(c, s)
            JSONObject().put("result", true).put("txid", s.id)
        } catch (e: Rejected) {
            JSONObject().put("code", e.code).put("txid", s.id).put("message", hex(e.message.orEmpty().toByteArray(UTF_8)))
        }
    }

    /** Checks a transaction before it runs: not seen yet, signed by its owner, a known reference block, not expired. */
    fun verify(c: Chain, s: Signed) {
        if (c.txs.containsKey(s.id)) throw Rejected("DUP_TRANSACTION_ERROR", "dup transaction")
        // Exactly one signature that recovers to the owner is accepted; TRON also allows
        // multi-signature transactions checked against the account's permissions, which are
        // rejected here with SIGERROR.
        val sig = s.signatures.singleOrNull()?.let { Numeric.hexStringToByteArray(it) }?.takeIf { it.size == 65 }
            ?: throw Rejected("SIGERROR", "Validate signature error: one 65-byte signature expected")
        val v = (sig[64].toInt() and 0xff).let { if (it >= 27) it - 27 else it }
        val key = Sign.recoverFromSignature(v, ECDSASignature(BigInteger(1, sig.copyOf(32)), BigInteger(1, sig.copyOfRange(32, 64))),
            Numeric.hexStringToByteArray(s.id))
        val signer = key?.let { Base58.encode(Numeric.hexStringToByteArray("41" + Keys.getAddress(it))) }
        if (signer != s.owner) throw Rejected("SIGERROR", "Validate signature error: signed by $signer, not ${s.owner}")
        val ref = s.raw.refBlockBytes.toByteArray()
        val hash = s.raw.refBlockHash.toByteArray()
        if (c.blocks.none { b -> (b.number and 0xffff) == BigInteger(1, ref).toLong() && b.id.copyOfRange(8, 16).contentEquals(hash) })
            throw Rejected("TAPOS_ERROR", "Tapos check error")
        val head = c.head().time
        if (s.raw.expiration <= head || s.raw.expiration > head + 86_400_000) throw Rejected("TRANSACTION_EXPIRATION_ERROR", "Transaction expired")
    }

    /** Validates the contract against the state, charges bandwidth and energy, applies it and accepts it. */
    fun execute(c: Chain, s: Signed): Tx {
        val ownerAddress = s.owner
        val owner = c.peek(ownerAddress)?.takeIf { it.activated }
            ?: throw Rejected("CONTRACT_VALIDATE_ERROR", "Validate contract error: account $ownerAddress does not exist")
        val (_, contract) = s.contractValue()
        val transfers: List<Transfer>
        val result: String
        val netFee: Long
        var energyFee = 0L
        val extra = JSONObject()
        when (contract) {
            is TronChain.TransferContract -> {
                val to = Base58.encode(contract.toAddress.toByteArray())
                if (contract.amount <= 0) throw Rejected("CONTRACT_VALIDATE_ERROR", "Validate TransferContract error, amount must be greater than 0.")
                if (to == ownerAddress) throw Rejected("CONTRACT_VALIDATE_ERROR", "Validate TransferContract error, cannot transfer TRX to yourself.")
                // Creating the recipient's account costs a fixed fee and cannot use free bandwidth.
                val creating = c.peek(to)?.activated != true
                val (how, burn) = netCost(owner, s.size, creating)
                netFee = burn + if (creating) CREATE_FEE else 0
                if (owner.native < BigInteger.valueOf(contract.amount + netFee))
                    throw Rejected("CONTRACT_VALIDATE_ERROR", "Validate TransferContract error, balance is not sufficient.")
                useNet(owner, how, s.size)
                transfers = listOf(Transfer(false, ownerAddress, to, BigInteger.valueOf(contract.amount)))
                result = "SUCCESS"
            }
            is TronChain.TriggerSmartContract -> {
                if (Base58.encode(contract.contractAddress.toByteArray()) != c.net.usdt)
                    throw Rejected("CONTRACT_VALIDATE_ERROR", "No contract or not a smart contract")
                val (how, burn) = netCost(owner, s.size, false)
                if (owner.native < BigInteger.valueOf(burn)) throw Rejected("BANDWITH_ERROR", "Account resource insufficient error.")
                netFee = burn
                useNet(owner, how, s.size)
                val data = contract.data.toByteArray()
                // Any call other than a 68-byte transfer is charged a flat 2,000 energy and ends
                // in REVERT without running contract code, unlike a node, which executes it and
                // charges the energy it actually used.
                val isTransfer = data.size == 68 && hex(data.copyOf(4)) == "a9059cbb"
                val to = if (isTransfer) Base58.encode(byteArrayOf(0x41) + data.copyOfRange(16, 36)) else ""
                val amount = if (isTransfer) BigInteger(1, data.copyOfRange(36, 68)) else BigInteger.ZERO
                // Delegated energy first, then TRX burnt at the energy price, up to the fee limit.
                val need = if (isTransfer) tokenEnergy(c, to) else 2_000L
                val delegated = minOf(owner.energy, need)
                val burnNeeded = (need - delegated) * ENERGY_FEE
                val canBurn = minOf(s.raw.feeLimit, (owner.native - BigInteger.valueOf(burn)).toLong())
                owner.energy -= delegated
                result = when {
                    burnNeeded > canBurn -> "OUT_OF_ENERGY"
                    !isTransfer || owner.usdt < amount -> "REVERT"
                    else -> "SUCCESS"
                }
                energyFee = if (result == "OUT_OF_ENERGY") canBurn else burnNeeded
                transfers = if (result == "SUCCESS") listOf(Transfer(true, ownerAddress, to, amount)) else emptyList()
                extra.put("energy_usage_total", need).put("energy_fee", energyFee).put("contract_address", Base58.hex41(c.net.usdt))
                    .put("result", result)
            }
            else -> throw Rejected("CONTRACT_VALIDATE_ERROR", "unsupported contract")
        }
        owner.native -= BigInteger.valueOf(netFee + energyFee)
        transfers.forEach(c::move)
        if (netFee > 0) extra.put("net_fee", netFee) else extra.put("net_usage", s.size)
        val to = when (contract) {
            is TronChain.TransferContract -> Base58.encode(contract.toAddress.toByteArray())
            else -> c.net.usdt
        }
        return c.accept(Tx(s.id, ownerAddress, to, transfers, BigInteger.valueOf(netFee + energyFee), result, signedJson(s), extra))
    }

    /** (0 delegated, 1 free, 2 burnt; TRX burnt) for [size] bytes. */
    private fun netCost(a: Account, size: Long, creating: Boolean): Pair<Int, Long> = when {
        a.net >= size -> 0 to 0L
        !creating && freeNetLeft(a) >= size -> 1 to 0L
        else -> 2 to if (creating) CREATE_ACCOUNT_FEE else size * TX_FEE
    }

    private fun useNet(a: Account, how: Int, size: Long) {
        if (how == 0) a.net -= size else if (how == 1) a.freeNetUsed += size
    }

    private fun signedJson(s: Signed): JSONObject {
        val (owner, contract) = s.contractValue()
        val c = s.raw.getContract(0)
        val value = JSONObject().put("owner_address", hex(owner.toByteArray()))
        when (contract) {
            is TronChain.TransferContract -> value.put("amount", contract.amount).put("to_address", hex(contract.toAddress.toByteArray()))
            is TronChain.TriggerSmartContract -> value.put("contract_address", hex(contract.contractAddress.toByteArray()))
                .put("data", hex(contract.data.toByteArray()))
        }
        val raw = JSONObject().put("contract", JSONArray().put(JSONObject().put("type", c.type.name)
            .put("parameter", JSONObject().put("value", value).put("type_url", c.parameter.typeUrl))))
            .put("ref_block_bytes", hex(s.raw.refBlockBytes.toByteArray())).put("ref_block_hash", hex(s.raw.refBlockHash.toByteArray()))
            .put("expiration", s.raw.expiration).put("timestamp", s.raw.timestamp)
        if (s.raw.feeLimit > 0) raw.put("fee_limit", s.raw.feeLimit)
        return JSONObject().put("txID", s.id).put("raw_data", raw).put("raw_data_hex", hex(s.bytes)).put("signature", JSONArray(s.signatures))
    }

    private fun txJson(tx: Tx): JSONObject = JSONObject(tx.data.toString())
        .put("ret", JSONArray().put(JSONObject().put("contractRet", tx.result).put("fee", tx.fee.toLong())))

    private fun info(tx: Tx): JSONObject {
        val o = JSONObject().put("id", tx.id).put("fee", tx.fee.toLong()).put("blockNumber", tx.block!!.number)
            .put("blockTimeStamp", tx.block!!.time)
        val receipt = JSONObject()
        tx.extra.keys().forEach { k -> if (k == "contract_address") o.put(k, tx.extra.get(k)) else receipt.put(k, tx.extra.get(k)) }
        o.put("receipt", receipt)
        if (!tx.ok) o.put("result", "FAILED").put("resMessage", hex(tx.result.toByteArray()))
        return o
    }

    /** TronGrid-style listings: /v1/accounts/{address}/transactions[/trc20], newest first. */
    private fun history(c: Chain, sub: String, query: Map<String, String>): JSONObject {
        // Only limit (default 20) and, for TRC20 listings, contract_address are read; TronGrid's
        // other filters such as only_confirmed or min_timestamp and its fingerprint paging are
        // ignored, and meta never carries a next-page fingerprint.
        val m = Regex("v1/accounts/([^/]+)/transactions(/trc20)?").matchEntire(sub) ?: throw NoSuchElementException(sub)
        val address = Base58.tron(m.groupValues[1]) ?: throw IllegalArgumentException("bad address")
        val limit = query["limit"]?.toIntOrNull() ?: 20
        val txs = c.mined()
        val data: List<JSONObject> = if (m.groupValues[2].isNotEmpty()) {
            val contract = query["contract_address"]
            txs.filter { contract == null || contract == c.net.usdt }.flatMap { tx -> tx.transfers.filter { it.token }.map { tx to it } }
                .filter { (_, t) -> t.from == address || t.to == address }.take(limit).map { (tx, t) ->
                    JSONObject().put("transaction_id", tx.id).put("block_timestamp", tx.block!!.time).put("from", t.from).put("to", t.to)
                        .put("type", "Transfer").put("value", t.amount.toString()).put("token_info", JSONObject()
                            .put("symbol", "USDT").put("address", c.net.usdt).put("decimals", c.net.usdtDecimals).put("name", "Tether USD"))
                }.toList()
        } else {
            txs.filter { it.from == address || it.to == address }.take(limit).map { tx ->
                txJson(tx).put("blockNumber", tx.block!!.number).put("block_timestamp", tx.block!!.time)
            }.toList()
        }
        return JSONObject().put("data", JSONArray(data)).put("success", true)
            .put("meta", JSONObject().put("at", System.currentTimeMillis()).put("page_size", data.size))
    }

    /**
     * These fees are fixed here in sun (per unit of energy, per bandwidth byte, for creating an
     * account); on TRON they are chain parameters that the network can change by proposal.
     */
    companion object {
        const val ENERGY_FEE = 100L
        const val TX_FEE = 1_000L
        const val CREATE_FEE = 1_000_000L
        const val CREATE_ACCOUNT_FEE = 100_000L
        const val FREE_NET = 600L
    }
}
