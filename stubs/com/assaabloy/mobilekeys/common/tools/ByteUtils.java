/* Stand-in for the SDK's ByteUtils, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.common.tools;

public final class ByteUtils {

    private ByteUtils() {
    }

    /** Big-endian bytes of the value. */
    public static byte[] shortToByteArray(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
