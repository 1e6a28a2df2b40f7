package app.keystore;

/** A chunked storage cipher that a secure element connection keeps its data with. */
public abstract class SecureStore extends ChunkedStorageCipher {
}
