/*
 * Reads length-prefixed records from a byte array into ChannelState objects, one record per
 * readObject call.
 */
package app.keystore;

import java.io.ByteArrayInputStream;

public class TlvInputStream extends ByteArrayInputStream {

    public TlvInputStream(byte[] buf) {
        super(buf);
    }

    // Returns null when no complete record can be read
    public ChannelState readObject() {
        // The length counts the type byte, so a length of 3 means one type byte and 2 data bytes;
        // 0 or end of stream gives null.
        final int len = read();
        if (len <= 0) {
            return null;
        }

        final int type = read();
        final byte[] data = new byte[len - 1];
        // A missing type byte or a short data read gives null, and the bytes already read stay
        // consumed.
        if (type < 0 || data.length > 0 && read(data, 0, data.length) < data.length) {
            return null;
        }

        return new ChannelState((byte) type, data);
    }
}
