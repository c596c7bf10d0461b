// Stand-in for the native wallet core library, written for this project.
package wallet.core.jni;

import org.web3j.crypto.MnemonicUtils;

/** BIP-39 English phrases. */
public final class Mnemonic {
    private Mnemonic() {
    }

    /** 12 to 24 words (a multiple of 3) from the English list with a matching checksum. */
    public static boolean isValid(String mnemonic) {
        int words = mnemonic.trim().isEmpty() ? 0 : mnemonic.trim().split(" +").length;
        if (words < 12 || words > 24 || words % 3 != 0) return false;
        try {
            return MnemonicUtils.validateMnemonic(mnemonic);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
