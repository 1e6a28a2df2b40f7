package app.keystore;

/** An identifier of 5 to 16 bytes naming the party a page store is handed to. */
public class DataBlock {

    private final byte[] id;

    public DataBlock(byte[] data, short offset, byte length) {
        id = java.util.Arrays.copyOfRange(data, offset, offset + length);
    }

    /** Tells whether length bytes at offset are this identifier. */
    public boolean verify(byte[] data, short offset, byte length) {
        return length == id.length && ArrayUtil.compare(data, offset, id, (short) 0, length) == 0;
    }

    /** Writes the identifier at offset and returns its length. */
    public byte read(byte[] dest, short offset) {
        ArrayUtil.copy(id, (short) 0, dest, offset, (short) id.length);
        return (byte) id.length;
    }
}
