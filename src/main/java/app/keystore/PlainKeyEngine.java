package app.keystore;

/**
 * DSA private key (type 8) of the given size in bits. Nothing in the project sets its components,
 * so it is never complete.
 */
public class PlainKeyEngine extends KeyEngine {

    public PlainKeyEngine(short size) {
        keyType = DataElementFactory.TYPE_DSA_PRIVATE;
        keySize = size;
    }
}
