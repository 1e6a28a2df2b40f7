package app.keystore;

import org.bouncycastle.util.encoders.Base64;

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

    // Kind names which stored record a Base64 string belongs to
    public enum Kind { PRIMARY, SECONDARY, DEFAULT }

    public EncryptedBlock(String iv, Kind ivKind, String ciphertext, Kind ciphertextKind, String alias) {
        this(Base64.decode(ciphertext), Base64.decode(iv), alias);
    }

    public String getIv(Kind kind) {
        return Base64.toBase64String(iv);
    }

    public String getCiphertext(Kind kind) {
        return Base64.toBase64String(ciphertext);
    }

    public String getAlias() {
        return alias;
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getIv() {
        return iv;
    }
}
