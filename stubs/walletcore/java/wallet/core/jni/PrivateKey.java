// Stand-in for the native wallet core library, written for this project.
package wallet.core.jni;

import java.math.BigInteger;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Sign;

/** A secp256k1 private key (32 bytes). */
public final class PrivateKey {
    private final byte[] bytes;

    public PrivateKey(byte[] data) {
        if (!isValid(data, Curve.SECP256K1)) throw new IllegalArgumentException("invalid private key");
        bytes = data.clone();
    }

    /** 32 bytes holding a scalar in [1, n-1]. */
    public static boolean isValid(byte[] data, Curve curve) {
        if (data == null || data.length != 32 || curve != Curve.SECP256K1) return false;
        BigInteger k = new BigInteger(1, data);
        return k.signum() > 0 && k.compareTo(Sign.CURVE_PARAMS.getN()) < 0;
    }

    public byte[] data() {
        return bytes.clone();
    }

    ECKeyPair keyPair() {
        return ECKeyPair.create(bytes);
    }

    /** Signs a 32-byte digest: r | s | v (65 bytes, low s, v the recovery id 0 or 1); null on bad input. */
    public byte[] sign(byte[] digest, Curve curve) {
        if (digest == null || digest.length != 32 || curve != Curve.SECP256K1) return null;
        Sign.SignatureData sig = Sign.signMessage(digest, keyPair(), false);
        byte[] out = new byte[65];
        System.arraycopy(sig.getR(), 0, out, 0, 32);
        System.arraycopy(sig.getS(), 0, out, 32, 32);
        out[64] = (byte) (sig.getV()[0] - 27);
        return out;
    }
}
