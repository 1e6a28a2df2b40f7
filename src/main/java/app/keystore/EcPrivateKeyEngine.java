package app.keystore;

/**
 * Elliptic-curve private key (types 10 and 12) of the given size in bits. Nothing in the project sets
 * its components, so it is never complete.
 */
public class EcPrivateKeyEngine extends KeyEngine {

    public EcPrivateKeyEngine(byte type, short size) {
        keyType = type;
        keySize = size;
    }
}
