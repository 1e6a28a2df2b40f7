package app.keystore;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The counter cryptogram of a half block: the big-endian counter, then the first six bytes of the
 * CMAC of that counter under the session's MAC key.
 */
public final class CryptogramFactory {

    private final byte[] bytes;

    private CryptogramFactory(byte[] bytes) {
        this.bytes = bytes;
    }

    public static CryptogramFactory create(SymmetricKeyPair keys, short counter) {
        byte[] counterBytes = ByteBuffer.allocate(2).putShort(counter).array();
        byte[] mac = keys.macKey().cmac(counterBytes);
        return new CryptogramFactory(ByteBuffer.allocate(SeosCryptogram.HALF_BLOCK_SIZE)
                .put(counterBytes).put(Arrays.copyOf(mac, SeosCryptogram.HALF_BLOCK_SIZE - 2)).array());
    }

    public byte[] getBytes() {
        return bytes;
    }
}
