/* Stand-in for the SDK's BitOperation, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.internal.util;

public final class BitOperation {

    private BitOperation() {
    }

    public static boolean isBitSet(byte value, int bit) {
        return ((value >> bit) & 1) == 1;
    }
}
