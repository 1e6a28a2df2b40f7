/* Stand-in for the SDK's ArrayUtils, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.common.tools;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static byte[] copy(byte[] source) {
        return source == null ? null : source.clone();
    }

    public static byte[][] copy(byte[][] source) {
        if (source == null) {
            return null;
        }
        byte[][] result = new byte[source.length][];
        for (int i = 0; i < source.length; i++) {
            result[i] = copy(source[i]);
        }
        return result;
    }
}
