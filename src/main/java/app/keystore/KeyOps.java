/*
 * Reads and writes the exponent and modulus of an RSA key as byte ranges, clears them, and turns
 * the stored components back into BouncyCastle cipher parameters.
 */
package app.keystore;

import org.bouncycastle.crypto.CipherParameters;

/**
 * Access to the components of an RSA key.
 */
public interface KeyOps {

    short readExponent(byte[] dest, short offset);

    short readModulus(byte[] dest, short offset);

    void writeExponent(byte[] source, short offset, short len) throws CodedException;

    void writeModulus(byte[] source, short offset, short len) throws CodedException;

    void clearKeys();

    CipherParameters getKeyParameters();
}
