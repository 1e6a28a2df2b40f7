package app.keystore;

/**
 * A cipher that is initialised with a key and a mode, then fed in parts.
 */
public abstract class BlockCipher {

    public abstract void init(CryptoKey key, byte mode) throws CodedException;

    public abstract void initNotSupported(CryptoKey key, byte mode, byte[] arr, short offset, short len)
            throws CodedException;

    public abstract byte getMode();

    public abstract short doFinal(byte[] input, short inOff, short inLen, byte[] output, short outOff)
            throws CodedException;

    public abstract short update(byte[] input, short inOff, short inLen, byte[] output, short outOff)
            throws CodedException;
}
