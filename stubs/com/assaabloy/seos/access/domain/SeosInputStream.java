/* Stand-in for the SDK's SeosInputStream, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.domain;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

/** Reads BER-TLV objects one after the other; tag 0x06 gives an {@link Oid}. */
public class SeosInputStream extends ByteArrayInputStream {

    public SeosInputStream(byte[] data) {
        super(data);
    }

    /** Returns null at the end of the data; throws on a truncated or indefinite-length object. */
    public SeosObject readObject() throws IOException {
        int tag = read();
        if (tag < 0) {
            return null;
        }
        if ((tag & 0x1F) == 0x1F) {
            int next;
            do {
                next = readByte();
                tag = (tag << 8) | next;
            } while ((next & 0x80) != 0);
        }
        int length = readByte();
        if (length == 0x80) {
            throw new IOException("Indefinite length is not supported");
        }
        if (length > 0x80) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | readByte();
            }
        }
        if (length < 0 || length > available()) {
            throw new EOFException("Object value is truncated");
        }
        byte[] data = new byte[length];
        System.arraycopy(buf, pos, data, 0, length);
        pos += length;
        return tag == Oid.TAG ? new Oid(data) : new SeosObject(new SeosTag(tag), data);
    }

    private int readByte() throws IOException {
        int value = read();
        if (value < 0) {
            throw new EOFException("Object header is truncated");
        }
        return value;
    }
}
