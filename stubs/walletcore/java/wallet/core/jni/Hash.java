// Stand-in for the native wallet core library, written for this project.
package wallet.core.jni;

public final class Hash {
    private Hash() {
    }

    public static byte[] keccak256(byte[] data) {
        return org.web3j.crypto.Hash.sha3(data);
    }
}
