package app.keystore;

/**
 * A key built by DataElementFactory.
 */
public interface CryptoKey {

    boolean isKeyComplete();
}
