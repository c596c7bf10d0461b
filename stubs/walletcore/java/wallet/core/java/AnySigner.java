// Stand-in for the native wallet core library, written for this project.
package wallet.core.java;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import java.math.BigInteger;
import java.util.Arrays;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.utils.Numeric;
import stubs.tron.TronChain;
import wallet.core.jni.AnyAddress;
import wallet.core.jni.Base58;
import wallet.core.jni.CoinType;
import wallet.core.jni.Curve;
import wallet.core.jni.PrivateKey;
import wallet.core.jni.proto.Ethereum;
import wallet.core.jni.proto.Tron;

/**
 * Signs an Ethereum legacy (EIP-155) transaction or a TRON TRX / TRC20 transfer. Failures come back in the
 * output's error_message, not as exceptions.
 */
public final class AnySigner {
    private AnySigner() {
    }

    /**
     * Only TRON inputs, and Ethereum inputs under any coin other than TRON, are handled, and any
     * other pairing throws IllegalArgumentException; Wallet Core itself signs many more coins.
     */
    public static <T> T sign(MessageLite input, CoinType coin, Parser<T> parser) {
        MessageLite out;
        if (coin == CoinType.TRON && input instanceof Tron.SigningInput) {
            out = signTron((Tron.SigningInput) input);
        } else if (coin != CoinType.TRON && input instanceof Ethereum.SigningInput) {
            out = signEthereum((Ethereum.SigningInput) input);
        } else {
            throw new IllegalArgumentException("unsupported input for " + coin);
        }
        try {
            return parser.parseFrom(out.toByteString());
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static BigInteger uint(ByteString b) {
        return new BigInteger(1, b.toByteArray());
    }

    private static Ethereum.SigningOutput signEthereum(Ethereum.SigningInput in) {
        byte[] key = in.getPrivateKey().toByteArray();
        if (!PrivateKey.isValid(key, Curve.SECP256K1)) return ethError("invalid private key");
        if (!AnyAddress.isValid(in.getToAddress(), CoinType.ETHEREUM)) return ethError("invalid to address");
        Ethereum.Transaction tx = in.getTransaction();
        BigInteger amount;
        byte[] data;
        // Only plain transfers and generic contract calls are built, always as legacy EIP-155
        // transactions; Wallet Core also builds ERC-20, ERC-721 and ERC-1155 calls, which here
        // give missing transaction, and EIP-1559 transactions, whose mode and fee fields are
        // ignored here.
        switch (tx.getTransactionOneofCase()) {
            case TRANSFER:
                amount = uint(tx.getTransfer().getAmount());
                data = new byte[0];
                break;
            case CONTRACT_GENERIC:
                amount = uint(tx.getContractGeneric().getAmount());
                data = tx.getContractGeneric().getData().toByteArray();
                break;
            default:
                return ethError("missing transaction");
        }
        RawTransaction raw = RawTransaction.createTransaction(uint(in.getNonce()), uint(in.getGasPrice()),
            uint(in.getGasLimit()), in.getToAddress(), amount, Numeric.toHexString(data));
        byte[] encoded = TransactionEncoder.signMessage(raw, uint(in.getChainId()).longValueExact(),
            Credentials.create(ECKeyPair.create(key)));
        return Ethereum.SigningOutput.newBuilder().setEncoded(ByteString.copyFrom(encoded)).build();
    }

    private static Ethereum.SigningOutput ethError(String message) {
        return Ethereum.SigningOutput.newBuilder().setErrorMessage(message).build();
    }

    private static Tron.SigningOutput tronError(String message) {
        return Tron.SigningOutput.newBuilder().setErrorMessage(message).build();
    }

    /** The 21 raw bytes (0x41 + 20) of a 'T...' address, or null. */
    private static byte[] tronAddress(String address) {
        byte[] raw = Base58.decodeCheck(address);
        return raw != null && raw.length == 21 && raw[0] == 0x41 ? raw : null;
    }

    private static String hex(byte[] b) {
        return Numeric.toHexStringNoPrefix(b);
    }

    private static String hex(ByteString b) {
        return hex(b.toByteArray());
    }

    private static Tron.SigningOutput signTron(Tron.SigningInput in) {
        byte[] keyBytes = in.getPrivateKey().toByteArray();
        if (!PrivateKey.isValid(keyBytes, Curve.SECP256K1)) return tronError("invalid private key");
        Tron.Transaction t = in.getTransaction();
        TronChain.Transaction.Contract.Builder contract = TronChain.Transaction.Contract.newBuilder();
        String value;
        String typeName;
        // Only TRX and TRC20 transfers are signed; Wallet Core's other TRON contracts, such as
        // freezing, voting or TRC10 transfers, give missing contract here.
        switch (t.getContractOneofCase()) {
            case TRANSFER: {
                byte[] owner = tronAddress(t.getTransfer().getOwnerAddress());
                byte[] to = tronAddress(t.getTransfer().getToAddress());
                if (owner == null || to == null) return tronError("invalid address");
                typeName = "TransferContract";
                contract.setType(TronChain.Transaction.Contract.ContractType.TransferContract)
                    .setParameter(param(typeName, TronChain.TransferContract.newBuilder()
                        .setOwnerAddress(ByteString.copyFrom(owner)).setToAddress(ByteString.copyFrom(to))
                        .setAmount(t.getTransfer().getAmount()).build()));
                value = "{\"amount\":" + t.getTransfer().getAmount() + ",\"owner_address\":\"" + hex(owner)
                    + "\",\"to_address\":\"" + hex(to) + "\"}";
                break;
            }
            case TRANSFER_TRC20_CONTRACT: {
                Tron.TransferTRC20Contract c = t.getTransferTrc20Contract();
                byte[] owner = tronAddress(c.getOwnerAddress());
                byte[] token = tronAddress(c.getContractAddress());
                byte[] to = tronAddress(c.getToAddress());
                if (owner == null || token == null || to == null) return tronError("invalid address");
                if (c.getAmount().size() > 32) return tronError("invalid amount");
                // transfer(address,uint256): selector, then the 20-byte recipient and the amount, each in a 32-byte word.
                byte[] data = new byte[68];
                System.arraycopy(Numeric.hexStringToByteArray("a9059cbb"), 0, data, 0, 4);
                System.arraycopy(to, 1, data, 16, 20);
                byte[] amount = c.getAmount().toByteArray();
                System.arraycopy(amount, 0, data, 68 - amount.length, amount.length);
                typeName = "TriggerSmartContract";
                contract.setType(TronChain.Transaction.Contract.ContractType.TriggerSmartContract)
                    .setParameter(param(typeName, TronChain.TriggerSmartContract.newBuilder()
                        .setOwnerAddress(ByteString.copyFrom(owner)).setContractAddress(ByteString.copyFrom(token))
                        .setData(ByteString.copyFrom(data)).build()));
                value = "{\"contract_address\":\"" + hex(token) + "\",\"data\":\"" + hex(data)
                    + "\",\"owner_address\":\"" + hex(owner) + "\"}";
                break;
            }
            default:
                return tronError("missing contract");
        }

        // The reference block: its id is sha256 of the header's raw bytes with the block number in the first 8 bytes.
        Tron.BlockHeader h = t.getBlockHeader();
        byte[] blockId = org.web3j.crypto.Hash.sha256(TronChain.BlockHeader.raw.newBuilder()
            .setTimestamp(h.getTimestamp()).setTxTrieRoot(h.getTxTrieRoot()).setParentHash(h.getParentHash())
            .setNumber(h.getNumber()).setWitnessAddress(h.getWitnessAddress()).setVersion(h.getVersion())
            .build().toByteArray());
        System.arraycopy(Numeric.toBytesPadded(BigInteger.valueOf(h.getNumber()), 8), 0, blockId, 0, 8);
        byte[] refBytes = Arrays.copyOfRange(blockId, 6, 8);
        byte[] refHash = Arrays.copyOfRange(blockId, 8, 16);

        byte[] raw = TronChain.Transaction.raw.newBuilder()
            .setRefBlockBytes(ByteString.copyFrom(refBytes))
            .setRefBlockHash(ByteString.copyFrom(refHash))
            .setExpiration(t.getExpiration())
            .addContract(contract)
            .setTimestamp(t.getTimestamp())
            .setFeeLimit(t.getFeeLimit())
            .build().toByteArray();
        byte[] txId = org.web3j.crypto.Hash.sha256(raw);
        byte[] signature = new PrivateKey(keyBytes).sign(txId, Curve.SECP256K1);

        String json = "{\"raw_data\":{\"contract\":[{\"parameter\":{\"type_url\":\"type.googleapis.com/protocol."
            + typeName + "\",\"value\":" + value + "},\"type\":\"" + typeName + "\"}],"
            + "\"expiration\":" + t.getExpiration()
            + (t.getFeeLimit() != 0 ? ",\"fee_limit\":" + t.getFeeLimit() : "")
            + ",\"ref_block_bytes\":\"" + hex(refBytes) + "\",\"ref_block_hash\":\"" + hex(refHash) + "\""
            + ",\"timestamp\":" + t.getTimestamp() + "},"
            + "\"raw_data_hex\":\"" + hex(raw) + "\",\"signature\":[\"" + hex(signature) + "\"],"
            + "\"txID\":\"" + hex(txId) + "\"}";
        // Only id and json are set, while Wallet Core's output also returns the signature on its
        // own.
        return Tron.SigningOutput.newBuilder().setId(ByteString.copyFrom(txId)).setJson(json).build();
    }

    private static TronChain.AnyValue param(String typeName, MessageLite value) {
        return TronChain.AnyValue.newBuilder().setTypeUrl("type.googleapis.com/protocol." + typeName)
            .setValue(value.toByteString()).build();
    }
}
