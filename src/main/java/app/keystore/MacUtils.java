/*
 * Cuts a computed MAC down to eight bytes and compares a computed MAC with a received one,
 * throwing a SeosException when they differ.
 */
package app.keystore;

import com.assaabloy.seos.access.util.SeosException;

import java.security.MessageDigest;
import java.util.Arrays;

/** The authentication MAC: a CMAC truncated to its first eight bytes. */
public final class MacUtils {

    public static final int MAC_LENGTH = 8;

    private MacUtils() {
    }

    public static byte[] truncateMac(byte[] mac) {
        return Arrays.copyOf(mac, MAC_LENGTH);
    }

    public static void verifyMac(byte[] computed, byte[] received) {
        // Arrays of different lengths count as unequal, so a received MAC that is longer than the
        // truncated one fails.
        if (!MessageDigest.isEqual(computed, received)) {
            throw new SeosException("MAC verification failed");
        }
    }
}
