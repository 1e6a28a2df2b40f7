package app.keystore;

import java.io.ByteArrayInputStream;

public class TlvInputStream extends ByteArrayInputStream {

    public TlvInputStream(byte[] buf) {
        super(buf);
    }

    // Returns null when no complete record can be read
    public TlvRecord readObject() {
        final int len = read();
        if (len <= 0) {
            return null;
        }

        final int type = read();
        final byte[] data = new byte[len - 1];
        if (read(data, 0, data.length) < data.length) {
            return null;
        }

        return new TlvRecord((byte) type, data);
    }
}
