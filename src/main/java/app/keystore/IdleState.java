/*
 * Describes the 128 code points 0 to 127, whose values pass through unchanged.
 */
package app.keystore;

/**
 * Code points 0 to 127, which need no change.
 */
public final class IdleState extends CodecBase {

    private static final int RANGE = 128;

    @Override
    public int readLength() {
        return RANGE;
    }

    @Override
    public int scaleValue(int v) {
        return v;
    }

    @Override
    public boolean isValidIndex(int index) {
        return index >= 0 && index < RANGE;
    }

    @Override
    public int computeOffset(int code) {
        int index = code % RANGE;
        // Java's remainder keeps the sign of the dividend, so code -1 gives -1, which is lifted to
        // 127, while code 130 gives 2.
        return index < 0 ? index + RANGE : index;
    }
}
