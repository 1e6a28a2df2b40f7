package app.keystore;

/**
 * Elliptic-curve public key (types 9 and 11) of the given size in bits. Nothing in the project sets
 * its components, so it is never complete.
 */
public class CompactKeyEngine extends KeyEngine {

    public CompactKeyEngine(byte type, short size) {
        keyType = type;
        keySize = size;
    }
}
