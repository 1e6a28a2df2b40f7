package app.keystore;

/** Storage cipher for devices without the Android key store: the key is derived on the device. */
public class LegacyStore extends SecureVault {

    public LegacyStore(PaddedAesCipher keyStore) {
        super(keyStore);
    }
}
