package app.keystore;

/**
 * Base of the keys that DataElementFactory builds: the key type and its size in bits.
 */
public abstract class KeyEngine implements CryptoKey {

    public byte keyType;
    public short keySize;

    /** Keys whose components nothing in the project sets are never complete. */
    @Override
    public boolean isKeyComplete() {
        return false;
    }
}
