package app.keystore;

/**
 * Encrypted data with the IV it was encrypted with and the alias of its key.
 */
public class EncryptedBlock {

    private final byte[] ciphertext;
    private final byte[] iv;
    private final String alias;

    public EncryptedBlock(byte[] ciphertext, byte[] iv, String alias) {
        this.ciphertext = ciphertext;
        this.iv = iv;
        this.alias = alias;
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getIv() {
        return iv;
    }
}
