/* Stand-in for the SDK's ArrayUtils, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.internal.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static byte[] copy(byte[] source) {
        return source == null ? null : source.clone();
    }
}
