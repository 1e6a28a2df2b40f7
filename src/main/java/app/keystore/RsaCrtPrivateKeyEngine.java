package app.keystore;

/**
 * RSA private key in CRT form (type 6) of the given size in bits. Nothing in the project sets its components,
 * so it is never complete.
 */
public class RsaCrtPrivateKeyEngine extends KeyEngine {

    public RsaCrtPrivateKeyEngine(short size) {
        keyType = DataElementFactory.TYPE_RSA_CRT_PRIVATE;
        keySize = size;
    }
}
