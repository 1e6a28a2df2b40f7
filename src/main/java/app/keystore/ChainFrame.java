package app.keystore;

/**
 * One frame of a chained command: its place in the chain, in the top three bits of its first byte, the
 * count of frames still to come, in the low five bits, and its data.
 */
public class ChainFrame
{
    public enum Kind
    {
        SINGLE(0x00), FIRST(0x20), MIDDLE(0x40), LAST(0x60), WHOLE(0x80);

        private final int code;

        Kind(int code)
        {
            this.code = code;
        }

        public static Kind fromCode(byte first)
        {
            for (Kind kind : values())
            {
                if (kind.code == (first & 0xE0))
                {
                    return kind;
                }
            }
            throw new IllegalArgumentException("Unknown chain frame: " + (first & 0xFF));
        }
    }

    private final Kind kind;
    private final int remaining;
    private final byte[] data;

    public ChainFrame(Kind kind, int remaining, byte[] data)
    {
        this.kind = kind;
        this.remaining = remaining;
        this.data = data;
    }

    public Kind getKind()
    {
        return kind;
    }

    public int getRemaining()
    {
        return remaining;
    }

    public byte[] getData()
    {
        return data;
    }
}
