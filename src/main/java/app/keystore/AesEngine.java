package app.keystore;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Pseudo-random bytes (RandomData.ALG_PSEUDO_RANDOM): AES in counter mode, keyed with the
 * SHA-256 digest of the seed, so one seed always gives the same bytes.
 */
public class AesEngine extends RandomData {

    private final SICBlockCipher stream = new SICBlockCipher(new AESEngine());

    public AesEngine() {
        setSeed(new byte[0], (short) 0, (short) 0);
    }

    /** Fills length bytes of buffer at offset with the next pseudo-random bytes. */
    @Override
    public void generateData(byte[] buffer, short offset, short length) {
        stream.processBytes(new byte[length], 0, length, buffer, offset);
    }

    /** Seeds the generator with length bytes of src at offset and restarts it. */
    @Override
    public void setSeed(byte[] src, short offset, short length) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(src, offset, length);
        byte[] key = new byte[digest.getDigestSize()];
        digest.doFinal(key, 0);
        stream.init(true, new ParametersWithIV(new KeyParameter(key), new byte[16]));
    }
}
