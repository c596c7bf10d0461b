// Stand-in for the native wallet core library, written for this project.
package wallet.core.jni;

/** An address checked against its coin's format. */
public final class AnyAddress {
    private final String description;

    public AnyAddress(String address, CoinType coin) {
        byte[] raw = coin.decodeAddress(address);
        if (raw == null) throw new IllegalArgumentException("invalid address");
        description = coin.describe(raw);
    }

    public static boolean isValid(String address, CoinType coin) {
        return address != null && coin.decodeAddress(address) != null;
    }

    public String description() {
        return description;
    }
}
