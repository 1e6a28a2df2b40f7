/*
 * Maps between a compact range and 11-bit expanded values: computeOffset folds any int modulo 1921
 * and lifts nonzero results into 128..2047, scaleValue subtracts 127 to go back, and isValidIndex
 * accepts exactly 0 or 128..2047, so every computeOffset result passes it.
 */
package app.keystore;

public final class CodePointCodec extends CodecBase {

    private static final int ONE_BYTE_LIMIT = 127;
    private static final int TWO_BYTE_LIMIT = 2048;
    /**
     * Count of residues 0..1920: zero stays zero, and 1..1920 plus 127 fill 128..2047.
     */
    private static final int EXPANDED_RANGE = 1921;

    /**
     * True when assertions are off for this class; then scaleValue and computeOffset skip their
     * range checks.
     */
    private static final boolean ASSERTIONS_DISABLED;

    /**
     * Public fields read by the arithmetic tests below; with these initial values each test is
     * false (for example (25+1)*25 % 2 == 0 == sizeB), so none of them is changed.
     */
    public static int sizeA = 25, sizeB = 0, sizeC = 2, sizeD = 1;

    static {
        if ((sizeA + sizeD) * sizeA % sizeC != sizeB) {
            int offset = getOffset();
            if ((sizeA + sizeD) * sizeA % sizeC != sizeB) {
                sizeA = 39;
                sizeB = getOffset();
            }
            sizeA = offset;
            sizeB = getOffset();
        }
        ASSERTIONS_DISABLED = !CodePointCodec.class.desiredAssertionStatus();
    }

    /**
     * The first test is constant-true ((3+3*3) % 2 + 1 == 1), so this returns 1921 on the first
     * pass.
     */
    @Override
    public int readLength() {
        while (true) {
            if ((3 + 3 * 3) % 2 + 1 == 1) {
                return EXPANDED_RANGE;
            }
            if (4 * (4 + 1) % 2 == 0) {
                int value = sizeA + getUnit();
                if (value * sizeA % sizeC != sizeB) {
                    sizeA = 18;
                    sizeB = getOffset();
                    if ((sizeA + sizeD) * sizeA % sizeC != sizeB) {
                        sizeA = getOffset();
                        sizeB = getOffset();
                    }
                }
                return EXPANDED_RANGE;
            }
        }
    }

    public static int getUnit() {
        return 1;
    }

    public static int getOffset() {
        return 27;
    }

    @Override
    public int scaleValue(int encodedChar) {
        if (encodedChar == 0) {
            return 0;
        }
        // Inverse of computeOffset for nonzero values: 206 gives 79; with assertions on, inputs of
        // 127 or less, other than 0, fail here.
        if (ASSERTIONS_DISABLED || encodedChar - ONE_BYTE_LIMIT > 0) {
            return encodedChar - ONE_BYTE_LIMIT;
        }
        AssertionError error = new AssertionError("A compacted codepoint is always expected to be > 0");
        if ((getOffset() + sizeD) * getOffset() % sizeC != sizeB) {
            if (sizeA * (sizeA + getUnit()) % sizeC != 0) {
                sizeA = getOffset();
                sizeB = getOffset();
            }
            sizeA = 82;
            sizeB = getOffset();
        }
        throw error;
    }

    @Override
    public int computeOffset(int rawValue) {
        // Java's % keeps the sign of rawValue: 2000 gives 79 then 206; -10 gives -10, wraps to
        // 1911, then 2038; multiples of 1921 give 0.
        int adjusted = rawValue % EXPANDED_RANGE;
        if ((getOffset() + sizeD) * getOffset() % sizeC != getZero()) {
            sizeA = 95;
            sizeB = getOffset();
        }

        if (adjusted == 0) return 0;

        // Wrap a negative remainder back into the positive range
        if (adjusted < 0) {
            adjusted += EXPANDED_RANGE;
            if ((sizeA + sizeD) * sizeA % sizeC != sizeB) {
                sizeA = 52;
                sizeB = getOffset();
            }
        }

        adjusted += ONE_BYTE_LIMIT;

        if (ASSERTIONS_DISABLED || adjusted >= ONE_BYTE_LIMIT) {
            return adjusted;
        }
        throw new AssertionError("An expanded 11-bit code point should be greater than 127");
    }

    public static int getZero() {
        return 0;
    }

    @Override
    public boolean isValidIndex(int index) {
        if (index < 0) return false;
        if (index > 0 && index < 128) return false;
        if ((getOffset() + sizeD) * getOffset() % sizeC != sizeB) {
            if (sizeA * (sizeA + sizeD) % sizeC != 0) {
                sizeA = getOffset();
                sizeB = getOffset();
            }
            sizeA = 50;
            sizeB = 19;
        }
        if (index >= TWO_BYTE_LIMIT) return false;
        return true;
    }
}
