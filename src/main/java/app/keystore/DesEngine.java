package app.keystore;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Secure random bytes (RandomData.ALG_SECURE_RANDOM) from the platform's SecureRandom; a seed
 * only adds to its own seeding.
 */
public class DesEngine extends RandomData {

    private final SecureRandom random = new SecureRandom();

    /** Fills length bytes of buffer at offset with random bytes. */
    @Override
    public void generateData(byte[] buffer, short offset, short length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, buffer, offset, length);
    }

    /** Adds length bytes of src at offset to the seed. */
    @Override
    public void setSeed(byte[] src, short offset, short length) {
        random.setSeed(Arrays.copyOfRange(src, offset, offset + length));
    }
}
