/*
 * Maps indices in the range [0x0800, 0x10000) onto offsets counted from zero. scaleValue subtracts
 * 0x0800, isValidIndex checks the range, and readLength returns 0xF800, the width of that range.
 */
package app.keystore;

public final class ErrorState
        extends CodecBase
{
    private static final int LOW_LIMIT = 0x0800;
    private static final int HIGH_LIMIT = 0x10000;
    private static final int MASK = 0xF800;

    public ErrorState()
    {
    }

    @Override
    public int readLength()
    {
        return MASK;
    }

    @Override
    public int scaleValue(int val)
    {
        return val - LOW_LIMIT;
    }

    @Override
    public int computeOffset(int val)
    {
        // Wraps into [0, 0xF800) before shifting, so computeOffset(-1) gives 0xF7FF + 0x0800 =
        // 0xFFFF.
        val = wrapIndex(val, MASK);

        return val + LOW_LIMIT;
    }

    @Override
    public boolean isValidIndex(int val)
    {
        if (val < LOW_LIMIT)
        {
            return false;
        }
        if (val >= HIGH_LIMIT)
        {
            return false;
        }
        return true;
    }

    // Non-negative remainder of index modulo size.
    private static int wrapIndex(int index, int size)
    {
        index %= size;
        if (index < 0)
        {
            index += size;
        }

        return index;
    }
}
