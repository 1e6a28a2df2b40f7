/*
 * Holds the DSA domain parameters of a key and counts the key complete once they are set. The key
 * type and bit size go into the inherited KeyEngine fields, and getKeyParameters rebuilds
 * BouncyCastle parameters from the type and the stored parameters.
 */
package app.keystore;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;

/**
 * Base of the DSA keys: holds the domain parameters of the key.
 */
public abstract class KeyContainer extends KeyEngine {

    private DSAParameters parameters;

    public KeyContainer(byte type, short size) {
        keyType = type;
        keySize = size;
    }

    public KeyContainer(DSAKeyParameters keyParameters) {
        // The size is the bit length of the prime p, so a 2048-bit p gives keySize 2048; the value
        // is cast to a short.
        this(keyParameters.isPrivate() ? DataElementFactory.TYPE_DSA_PRIVATE : DataElementFactory.TYPE_DSA_PUBLIC, (short) keyParameters.getParameters().getP().bitLength());
        parameters = keyParameters.getParameters();
    }

    @Override
    public boolean isKeyComplete() {
        return parameters != null;
    }

    public void clearKeys() {
        parameters = null;
    }

    public CipherParameters getKeyParameters() {
        return new DSAKeyParameters(keyType == DataElementFactory.TYPE_DSA_PRIVATE, parameters);
    }
}
