/* Stand-in for the SDK's HexUtils, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.internal.util;

public final class HexUtils extends com.assaabloy.mobilekeys.common.tools.HexUtils {

    private HexUtils() {
    }

    public static String toHex(byte value) {
        return toHex(new byte[] {value});
    }
}
