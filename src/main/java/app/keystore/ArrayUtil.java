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
}
