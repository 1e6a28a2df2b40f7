package app.keystore;

/**
 * Copies between byte arrays.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** Copies length bytes and returns the offset in dest just after them. */
    public static short copy(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        System.arraycopy(src, srcOff, dest, destOff, length);
        return (short) (destOff + length);
    }

    /** Fills length bytes with value and returns the offset just after them. */
    public static short fill(byte[] dest, short off, short length, byte value) {
        java.util.Arrays.fill(dest, off, off + length, value);
        return (short) (off + length);
    }

    /** Compares two ranges: 0 if equal, else -1 or 1 for the first differing byte, read unsigned. */
    public static byte compare(byte[] a, short aOff, byte[] b, short bOff, short length) {
        for (int i = 0; i < length; i++) {
            int d = (a[aOff + i] & 0xff) - (b[bOff + i] & 0xff);
            if (d != 0) return (byte) (d < 0 ? -1 : 1);
        }
        return 0;
    }

    /** Reads a big-endian short. */
    public static short getShort(byte[] src, short off) {
        return (short) (((src[off] & 0xff) << 8) | (src[off + 1] & 0xff));
    }

    /** Writes a big-endian short and returns the offset just after it. */
    public static short setShort(byte[] dest, short off, short value) {
        dest[off] = (byte) (value >> 8);
        dest[off + 1] = (byte) value;
        return (short) (off + 2);
    }
}
