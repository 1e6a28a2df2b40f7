/*
 * Encrypts and decrypts byte arrays with AES-CBC and PKCS#7 padding, which the JCE names
 * PKCS5Padding, and gives random bytes from one shared SecureRandom; failures come back as
 * ApiException with a storage error code.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with PKCS#7 padding for SecureVault.
 */
public final class CryptoHelper {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoHelper() {
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] encryptBlock(byte[] data, byte[] key, byte[] iv) throws ApiException {
        try {
            return run(Cipher.ENCRYPT_MODE, data, key, iv);
        } catch (GeneralSecurityException e) {
            // Any JCE failure, such as a key that is not 16, 24 or 32 bytes or an IV that is not
            // 16 bytes, is wrapped with the encryption code.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    public static byte[] decryptBlock(byte[] ciphertext, byte[] key, byte[] iv) throws ApiException {
        try {
            return run(Cipher.DECRYPT_MODE, ciphertext, key, iv);
        } catch (GeneralSecurityException e) {
            // A wrong key or damaged data usually fails the padding check and lands here.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        // A new Cipher per call keeps calls from sharing state; padding grows both 16 and 20 bytes
        // to 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
