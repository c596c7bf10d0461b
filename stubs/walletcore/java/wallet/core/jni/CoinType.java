// Stand-in for the native wallet core library, written for this project.
package wallet.core.jni;

import org.web3j.crypto.Keys;
import org.web3j.utils.Numeric;

/** The coins the app uses; all derive on secp256k1. */
public enum CoinType {
    /**
     * Only three coins exist in this stub, unlike wallet core's enum, which lists many chains.
     */
    ETHEREUM,
    SMARTCHAIN,
    TRON;

    /** TRON: base58check of 0x41 + the last 20 bytes of keccak256(public key); EVM: EIP-55 0x address. */
    public String deriveAddress(PrivateKey key) {
        byte[] hash20 = Numeric.hexStringToByteArray(Keys.getAddress(key.keyPair().getPublicKey()));
        if (this == TRON) {
            byte[] raw = new byte[21];
            raw[0] = 0x41;
            System.arraycopy(hash20, 0, raw, 1, 20);
            return Base58.encodeCheck(raw);
        }
        return Keys.toChecksumAddress(Numeric.toHexString(hash20));
    }

    /** The address's 20 or 21 raw bytes (TRON keeps its 0x41 prefix), or null when it is not valid for this coin. */
    byte[] decodeAddress(String address) {
        if (this == TRON) {
            byte[] raw = Base58.decodeCheck(address);
            return raw != null && raw.length == 21 && raw[0] == 0x41 ? raw : null;
        }
        if (address.length() != 42 || !address.startsWith("0x")) return null;
        for (char c : address.substring(2).toCharArray()) {
            if (Character.digit(c, 16) < 0) return null;
        }
        return Numeric.hexStringToByteArray(address);
    }

    /** The address in its canonical text form (EVM: EIP-55 checksummed). */
    String describe(byte[] raw) {
        return this == TRON ? Base58.encodeCheck(raw) : Keys.toChecksumAddress(Numeric.toHexString(raw));
    }
}
