/*
 * Encrypts and decrypts stored data with AES-GCM keys held in the Android key store, each key
 * under its own alias. lookupAlias picks or creates the alias a caller encrypts under. encrypt
 * returns the ciphertext, the IV and the alias together, and decrypt needs all three back to find
 * the key and rebuild the GCM parameters. wipe deletes every key-store entry, after which earlier
 * blocks can no longer be decrypted. Every crypto or I/O failure is rethrown as an ApiException.
 */
package app.keystore;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/** Storage cipher whose AES key lives in the Android key store under an alias. */
public class PreferencesStore extends SecureStore {

    private static final String PROVIDER = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private final SharedPreferences prefs;

    public PreferencesStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public EncryptedBlock encrypt(byte[] data, String alias) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the provider generates a fresh one for each encryption, and it
            // is read back with getIV.
            cipher.init(Cipher.ENCRYPT_MODE, key(alias));
            return new EncryptedBlock(cipher.doFinal(data), cipher.getIV(), alias);
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    @Override
    public byte[] decrypt(EncryptedBlock block) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A 128-bit tag matches what the provider uses when encrypt passes no parameters. A
            // wrong IV or a changed ciphertext makes doFinal throw, and that surfaces as
            // DATA_STORAGE_DECRYPTION_FAILED.
            cipher.init(Cipher.DECRYPT_MODE, key(block.getAlias()), new GCMParameterSpec(128, block.getIv()));
            return cipher.doFinal(block.getCiphertext());
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    @Override
    public void wipe() {
        try {
            KeyStore keyStore = loadKeyStore();
            // The aliases are copied into a list first, so deleting entries does not disturb the
            // enumeration.
            for (String alias : java.util.Collections.list(keyStore.aliases())) {
                keyStore.deleteEntry(alias);
            }
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    // The hint is kept when a key stands under it, else a new key gets a new alias
    @Override
    public String lookupAlias(String hint) {
        try {
            KeyStore keyStore = loadKeyStore();
            if (hint != null && keyStore.containsAlias(hint)) {
                return hint;
            }
            // A random UUID keeps the new alias from clashing with entries already stored.
            String alias = UUID.randomUUID().toString();
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            // The key is limited to GCM without padding, which matches TRANSFORMATION; a cipher in
            // any other mode would be refused at init.
            generator.init(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
            generator.generateKey();
            return alias;
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    private SecretKey key(String alias) throws GeneralSecurityException, java.io.IOException {
        // The Android key store takes no password, so null is passed.
        return (SecretKey) loadKeyStore().getKey(alias, null);
    }

    private static KeyStore loadKeyStore() throws GeneralSecurityException, java.io.IOException {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        // The key store must be loaded before it can be queried; passing null reads no stream.
        keyStore.load(null);
        return keyStore;
    }
}
