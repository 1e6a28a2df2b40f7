package app.keystore;

/**
 * Buffers for cipher input.
 */
public final class PaddingUtil {

    private PaddingUtil() {
    }

    /** A zeroed buffer of the given length; the event says when its content is cleared, which a heap array needs not track. */
    public static byte[] newBuffer(short length, byte clearEvent) {
        return new byte[length];
    }

    /** A cleared flag array; as with newBuffer the clear event needs no tracking. */
    public static boolean[] newBooleanArray(short length, byte clearEvent) {
        return new boolean[length];
    }
}
