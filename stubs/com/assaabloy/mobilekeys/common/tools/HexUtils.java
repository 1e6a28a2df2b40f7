/* Stand-in for the SDK's HexUtils, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.common.tools;

import org.bouncycastle.util.encoders.Hex;

public class HexUtils {

    protected HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        return Hex.toHexString(bytes).toUpperCase();
    }

    public static byte[] toBytes(String hex) {
        return Hex.decode(hex);
    }
}
