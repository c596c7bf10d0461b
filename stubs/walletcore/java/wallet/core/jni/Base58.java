// Stand-in for the native wallet core library, written for this project.
package wallet.core.jni;

import java.math.BigInteger;
import java.util.Arrays;

/** Base58check (Bitcoin alphabet, 4-byte double-sha256 checksum), as TRON addresses use it. */
public final class Base58 {
    private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final BigInteger BASE = BigInteger.valueOf(58);

    private Base58() {
    }

    private static byte[] checksum(byte[] data) {
        return Arrays.copyOf(org.web3j.crypto.Hash.sha256(org.web3j.crypto.Hash.sha256(data)), 4);
    }

    public static String encodeCheck(byte[] data) {
        byte[] full = Arrays.copyOf(data, data.length + 4);
        System.arraycopy(checksum(data), 0, full, data.length, 4);
        StringBuilder sb = new StringBuilder();
        BigInteger n = new BigInteger(1, full);
        while (n.signum() > 0) {
            BigInteger[] qr = n.divideAndRemainder(BASE);
            sb.append(ALPHABET.charAt(qr[1].intValue()));
            n = qr[0];
        }
        for (int i = 0; i < full.length && full[i] == 0; i++) sb.append('1');
        return sb.reverse().toString();
    }

    /** The payload without its checksum, or null when the text is not valid base58check. */
    public static byte[] decodeCheck(String text) {
        BigInteger n = BigInteger.ZERO;
        int zeros = 0;
        while (zeros < text.length() && text.charAt(zeros) == '1') zeros++;
        for (int i = 0; i < text.length(); i++) {
            int d = ALPHABET.indexOf(text.charAt(i));
            if (d < 0) return null;
            n = n.multiply(BASE).add(BigInteger.valueOf(d));
        }
        byte[] body = n.signum() == 0 ? new byte[0] : n.toByteArray();
        if (body.length > 0 && body[0] == 0) body = Arrays.copyOfRange(body, 1, body.length);
        byte[] full = new byte[zeros + body.length];
        System.arraycopy(body, 0, full, zeros, body.length);
        if (full.length < 4) return null;
        byte[] data = Arrays.copyOf(full, full.length - 4);
        return Arrays.equals(checksum(data), Arrays.copyOfRange(full, data.length, full.length)) ? data : null;
    }
}
