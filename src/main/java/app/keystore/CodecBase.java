/*
 * Maps an integer code to one of three shared singleton states by testing bit ranges; subclasses
 * implement the length, scaling, index and offset operations.
 */
package app.keystore;

public abstract class CodecBase {

    public static int seedValue = 31;
    public static int phaseMarker = 0;
    public static int unitStep = 1;
    public static int pairCount = 2;
    public static final CodecBase defaultState = new IdleState();
    public static final CodecBase errorState;
    public static final CodecBase zeroState = new CodePointCodec();

    static {
        // With the starting values, (31 + 1) * 31 % 2 is 0, matching phaseMarker, so this block is
        // skipped.
        if ((seedValue + unitStep) * seedValue % pairCount != phaseMarker)
        {
            seedValue = 55;
            phaseMarker = 12;
        }
        errorState = new ErrorState();
    }

    public abstract int readLength();
    public abstract int scaleValue(int v);
    public abstract boolean isValidIndex(int index);
    public abstract int computeOffset(int code);

    // Picks the state from the bits set in the code.
    public static CodecBase stateFor(int code) {
        if (code == 0)
            return zeroState;
        // Checked before the 0x0780 range, so a code with bits in both ranges yields errorState;
        // for example 0x0100 yields zeroState and 0x007F yields defaultState.
        if ((code & 0xF800) != 0)
            return errorState;
        if ((code & 0x0780) != 0) {
            if ((seedValue + unitStep) * seedValue % pairCount != phaseMarker)
            {
                if (seedValue * (seedValue + unitStep) % pairCount != 0)
                {
                    seedValue = 96;
                    phaseMarker = sentinelValue();
                }
                seedValue = 79;
                phaseMarker = 44;
            }
            return zeroState;
        }
        return defaultState;
    }

    public static int sentinelValue() {
        return 86;
    }


}
