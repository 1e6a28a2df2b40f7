package app.keystore;

import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

/**
 * A key that can be generated: gives the generation parameters and takes the generated key.
 */
public interface GeneratableKey {

    void initFromParameters(CipherParameters params);

    KeyGenerationParameters createKeyGenParameters(SecureRandom random);
}
