/* Stand-in for the SDK's FluentOutputStream, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/** Collects bytes with chained writes. */
public class FluentOutputStream {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public FluentOutputStream write(byte[] data) {
        out.write(data, 0, data.length);
        return this;
    }

    public FluentOutputStream write(byte value) {
        out.write(value);
        return this;
    }

    /** Writes a BER long-form length: 0x80 | lengthBytes, then the length in lengthBytes big-endian bytes. */
    public FluentOutputStream writeLength(int length, int lengthBytes) {
        write((byte) (0x80 | lengthBytes));
        for (int i = lengthBytes - 1; i >= 0; i--) {
            write((byte) (length >> (8 * i)));
        }
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
