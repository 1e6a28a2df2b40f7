/* Stand-in for the SDK's SeosTag, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.domain;

public final class SeosTag {

    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }

    /** True when bit 6 of the first tag byte is set, i.e. the value holds nested objects. */
    public boolean isConstructed() {
        return (encode()[0] & 0x20) != 0;
    }

    /** The tag bytes, big-endian, without leading zero bytes. */
    public byte[] encode() {
        int size = 1;
        while (size < 4 && (tag >>> (8 * size)) != 0) {
            size++;
        }
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (tag >>> (8 * (size - 1 - i)));
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SeosTag && ((SeosTag) o).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }
}
