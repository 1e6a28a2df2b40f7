package app.keystore;

/**
 * Encrypts and decrypts the data of a secure channel.
 */
public interface ChannelCrypto {

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
