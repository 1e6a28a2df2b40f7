package app.keystore;

import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.internal.util.ArrayUtils;

public abstract class AbstractChannelCrypto implements ChannelCrypto {

    private final SymmetricKey encryptionKey;
    private final SymmetricKey macKey;
    private final boolean paddingEnabled;
    /**
     * The same initialVector is passed to every encrypt and decrypt call, and nothing in this
     * class changes it.
     */
    private final byte[] initialVector;

    /**
     * Invoked by subclasses during construction.
     *
     * @param encKey key to use for encryption and decryption
     * @param macKey key to use for generating CMACs
     * @param paddingEnabled enables or disables padding for encrypted data
     * @param initialVector initial vector to use
     */
    public AbstractChannelCrypto(SymmetricKey encKey, SymmetricKey macKey, boolean paddingEnabled,
                                 byte[] initialVector) {
        this.encryptionKey = encKey;
        this.macKey = macKey;
        this.paddingEnabled = paddingEnabled;
        this.initialVector = ArrayUtils.copy(initialVector);
    }

    /**
     * Encrypts given data using the initial vector.
     * @param data data to encrypt
     * @return encrypted data
     */
    @Override
    public byte[] encrypt(byte[] data) {
        return encryptionKey.encrypt(data, initialVector, paddingEnabled);
    }

    /**
     * Decrypts given data using the initial vector.
     * @param data data to decrypt
     * @return decrypted data
     */
    @Override
    public byte[] decrypt(byte[] data) {
        return encryptionKey.decrypt(data, initialVector, paddingEnabled);
    }

    /**
     * Generates CMAC from given data.
     * @param data data to generate CMAC for
     * @return CMAC value
     */
    public byte[] cmac(byte[] data) {
        // The MAC uses macKey, which is separate from the encryption key.
        return macKey.cmac(data);
    }

    /**
     * Returns the key object itself, so callers share it with this instance.
     */
    public SymmetricKey getEncryptionKey() {
        return encryptionKey;
    }

    public SymmetricKey getMacKey() { return macKey; }
}
