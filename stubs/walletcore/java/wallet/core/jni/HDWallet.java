// Stand-in for the native wallet core library, written for this project.
package wallet.core.jni;

import java.security.SecureRandom;
import java.text.Normalizer;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.utils.Numeric;

/** A BIP-39 phrase and its seed; keys by BIP-32 paths. */
public final class HDWallet {
    private final String mnemonic;
    private final byte[] seed;

    /** A new English phrase of [strength] bits of entropy (128 gives 12 words). */
    public HDWallet(int strength, String passphrase) {
        if (strength < 128 || strength > 256 || strength % 32 != 0) throw new IllegalArgumentException("invalid strength");
        byte[] entropy = new byte[strength / 8];
        new SecureRandom().nextBytes(entropy);
        this.mnemonic = MnemonicUtils.generateMnemonic(entropy);
        this.seed = seed(mnemonic, passphrase);
    }

    public HDWallet(String mnemonic, String passphrase) {
        this(mnemonic, passphrase, true);
    }

    /** [check] false takes any phrase (e.g. another language's list) without the English list check. */
    public HDWallet(String mnemonic, String passphrase, boolean check) {
        if (check && !Mnemonic.isValid(mnemonic)) throw new IllegalArgumentException("Invalid mnemonic");
        this.mnemonic = mnemonic;
        this.seed = seed(mnemonic, passphrase);
    }

    /** BIP-39 seed: PBKDF2-HMAC-SHA512 of the NFKD phrase, salt "mnemonic" + passphrase, 2048 rounds. */
    private static byte[] seed(String mnemonic, String passphrase) {
        return MnemonicUtils.generateSeed(Normalizer.normalize(mnemonic, Normalizer.Form.NFKD),
            Normalizer.normalize(passphrase, Normalizer.Form.NFKD));
    }

    public String mnemonic() {
        return mnemonic;
    }

    /** The key at a path such as m/44'/60'/0'/0/0. */
    public PrivateKey getKey(CoinType coin, String derivationPath) {
        // The coin argument is ignored in this stub, which always derives on secp256k1; wallet
        // core uses the coin to choose the curve, and for these three coins that curve is also
        // secp256k1.
        String[] parts = derivationPath.split("/");
        if (!parts[0].equals("m")) throw new IllegalArgumentException("invalid path");
        int[] path = new int[parts.length - 1];
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            boolean hardened = p.endsWith("'");
            int index = Integer.parseInt(hardened ? p.substring(0, p.length() - 1) : p);
            path[i - 1] = hardened ? index | Bip32ECKeyPair.HARDENED_BIT : index;
        }
        Bip32ECKeyPair key = Bip32ECKeyPair.deriveKeyPair(Bip32ECKeyPair.generateKeyPair(seed), path);
        return new PrivateKey(Numeric.toBytesPadded(key.getPrivateKey(), 32));
    }
}
