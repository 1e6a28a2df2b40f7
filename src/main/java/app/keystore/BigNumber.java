package app.keystore;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * One component of a key, held as an unsigned big-endian number.
 */
public class BigNumber {

    private BigInteger value;

    public void setValue(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public boolean isSet() {
        return value != null;
    }

    public void clear() {
        value = null;
    }

    /** Sets the value from len unsigned bytes of source at offset. */
    public void setBytes(byte[] source, short offset, short len) {
        value = new BigInteger(1, Arrays.copyOfRange(source, offset, offset + len));
    }

    /** Writes the value, without a sign byte, to dest at offset and returns its length. */
    public short getBytes(byte[] dest, short offset) {
        if (value == null) {
            CodedException.throwError(CodedException.UNINITIALIZED_KEY);
        }
        byte[] bytes = value.toByteArray();
        int skip = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        System.arraycopy(bytes, skip, dest, offset, bytes.length - skip);
        return (short) (bytes.length - skip);
    }
}
