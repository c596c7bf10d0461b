// Stand-in for the native wallet core library, written for this project.
package wallet.core.jni;

/** Elliptic curves a key signs on. */
public enum Curve {
    /**
     * Only secp256k1 exists in this stub, unlike wallet core, which also offers curves such as
     * ed25519.
     */
    SECP256K1
}
