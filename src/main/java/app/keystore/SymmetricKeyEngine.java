package app.keystore;

/**
 * A DES (types 1 to 3) or AES (types 13 to 15) key of the given size in bits.
 */
public class SymmetricKeyEngine extends KeyEngine {

    private final byte[] key;
    private boolean keySet;

    public SymmetricKeyEngine(byte type, short size) {
        keyType = type;
        keySize = size;
        key = new byte[size / 8];
    }

    /** Sets the key from the bytes of source at offset. */
    public void setKey(byte[] source, short offset) {
        System.arraycopy(source, offset, key, 0, key.length);
        keySet = true;
    }

    /** Writes the key to dest at offset and returns its length in bytes. */
    public byte getKey(byte[] dest, short offset) {
        if (!keySet) {
            CodedException.throwError(CodedException.UNINITIALIZED_KEY);
        }
        System.arraycopy(key, 0, dest, offset, key.length);
        return (byte) key.length;
    }

    @Override
    public boolean isKeyComplete() {
        return keySet;
    }
}
