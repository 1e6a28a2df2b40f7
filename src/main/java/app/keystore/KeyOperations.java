package app.keystore;

import org.bouncycastle.crypto.CipherParameters;

/**
 * Access to the value of a DSA key.
 */
public interface KeyOperations {

    void initFromParameters(CipherParameters keyParameters);

    void setY(byte[] input, short inputOffset, short size) throws CodedException;

    short getY(byte[] output, short outputOffset);
}
