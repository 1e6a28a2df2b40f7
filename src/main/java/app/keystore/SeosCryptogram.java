/*
 * Builds and checks mutual-authentication cryptograms. buildCryptogram joins three random values,
 * encrypts them with a zero IV and no padding, appends a truncated CMAC of the ciphertext and
 * wraps the result under the response tag. The verify methods reverse this: decryptAuthResponse
 * parses the TLV, checks the MAC and decrypts, and the callers then compare the first and second
 * half-blocks with expected randoms or a counter cryptogram. The nonce helpers return either a
 * copy of a fixed block or fresh random bytes.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.ArrayUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.InvalidCounterException;
import com.assaabloy.seos.access.util.SeosException;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

public final class SeosCryptogram {

    private static final byte[] DEFAULT_KEY_BYTES =
            HexUtils.toBytes("81828384858687888990919293949596");
    private static final byte[] FILLER_BLOCK =
            HexUtils.toBytes("8181818181818181");

    public static final int HALF_BLOCK_SIZE = 8;
    public static final int BLOCK_SIZE = 16;

    private SeosCryptogram() {
    }

    public static TlvData buildCryptogram(SymmetricKeyPair symmetricKeys,
                                          byte[] rndICC, byte[] rndIFD, byte[] rndPCD) {
        byte[] plain = new FluentOutputStream()
                .write(rndICC).write(rndIFD).write(rndPCD).toByteArray();
        // A new Java byte array is all zeros, so this is a zero IV one cipher block long.
        byte[] zeroIV = new byte[symmetricKeys.encryptionAlgorithm().blockSize()];
        byte[] encrypted = symmetricKeys.encryptionKey()
                .encrypt(plain, zeroIV, false);
        // The MAC covers the ciphertext, not the plain data.
        byte[] cmac = MacUtils.truncateMac(symmetricKeys.macKey().cmac(encrypted));
        byte[] body = new FluentOutputStream().write(encrypted).write(cmac).toByteArray();
        return new TlvData(TlvData.RESPONSE_TAG, body);
    }

    public static byte[] verifyMutualAuthResponse(byte[] response, SymmetricKeyPair symmetricKeys,
                                                  byte[] rndICC, byte[] rndIFD) {
        byte[] decrypted = decryptAuthResponse(response, symmetricKeys);
        // Decrypted layout: bytes 0..7 must equal rndICC and bytes 8..15 must equal rndIFD.
        requireEqual(Arrays.copyOfRange(decrypted, 0, HALF_BLOCK_SIZE), rndICC, "R.ICC");
        requireEqual(Arrays.copyOfRange(decrypted, HALF_BLOCK_SIZE, BLOCK_SIZE), rndIFD, "R.IFD");
        return decrypted;
    }

    public static byte[] verifyAuthResponseWithCounter(byte[] response,
                                                       SymmetricKeyPair symmetricKeys,
                                                       short counter, byte[] rndIFD) {
        byte[] decrypted = decryptAuthResponse(response, symmetricKeys);
        // The first half-block must match the counter cryptogram instead of a random value.
        validateCounterCryptogram(symmetricKeys,
                Arrays.copyOfRange(decrypted, 0, HALF_BLOCK_SIZE), counter, "R.ICC");
        requireEqual(Arrays.copyOfRange(decrypted, HALF_BLOCK_SIZE, BLOCK_SIZE), rndIFD, "R.IFD");
        return decrypted;
    }

    public static byte[] decryptAuthResponse(byte[] response, SymmetricKeyPair symmetricKeys) {
        TlvData tlv = TlvData.parse(response);
        if (!tlv.hasTag(TlvData.RESPONSE_TAG)) {
            throw new SeosException("Invalid response, expected response tag in the authentication template");
        }
        byte[] body = tlv.tagValue(TlvData.RESPONSE_TAG);
        // A body shorter than MAC_LENGTH gives a negative length here, and Arrays.copyOf throws
        // NegativeArraySizeException.
        byte[] cmacedData = Arrays.copyOf(body, body.length - MacUtils.MAC_LENGTH);
        byte[] receivedMac = Arrays.copyOfRange(body, body.length - MacUtils.MAC_LENGTH, body.length);

        byte[] computedMac = MacUtils.truncateMac(symmetricKeys.macKey().cmac(cmacedData));

        // Decryption runs only after verifyMac returns.
        MacUtils.verifyMac(computedMac, receivedMac);

        return symmetricKeys.encryptionKey()
                .decrypt(Arrays.copyOf(body, body.length - MacUtils.MAC_LENGTH),
                        new byte[symmetricKeys.encryptionAlgorithm().blockSize()], false);
    }

    /**
     * With fill set, the length argument is not used and a copy of the fixed block is returned, so
     * callers may change it without altering the constant.
     */
    public static byte[] generateNonce8(boolean fill) {
        return copyOrRandom(fill, FILLER_BLOCK, HALF_BLOCK_SIZE);
    }

    public static byte[] generateNonce16(boolean fill) {
        return copyOrRandom(fill, DEFAULT_KEY_BYTES, BLOCK_SIZE);
    }

    public static void validateCounterCryptogram(SymmetricKeyPair symmetricKeys,
                                                 byte[] data, short expectedSequence,
                                                 String name) {
        byte[] expected = CryptogramFactory.create(
                symmetricKeys, expectedSequence).getBytes();
        if (Arrays.equals(data, expected)) {
            return;
        }
        // The first two bytes are read big-endian, the ByteBuffer default. If the data matches the
        // cryptogram the factory makes for that value, InvalidCounterException reports the counter
        // that was found; otherwise a plain validation failure is thrown.
        short foundSequence = ByteBuffer.wrap(data).getShort();
        expected = CryptogramFactory.create(symmetricKeys, foundSequence)
                .getBytes();
        if (Arrays.equals(data, expected)) {
            throw new InvalidCounterException(foundSequence);
        }
        throw new SeosException("Cryptogram data validation failed: " + name);
    }

    private static byte[] copyOrRandom(boolean fill, byte[] fillValue, int len) {
        if (fill) {
            return ArrayUtils.copy(fillValue);
        }
        byte[] out = new byte[len];
        // A new SecureRandom is made on each call.
        new SecureRandom().nextBytes(out);
        return out;
    }

    private static void requireEqual(byte[] actual, byte[] expected, String name) {
        if (!Arrays.equals(actual, expected)) {
            throw new SeosException("Cryptogram data validation failed: " + name);
        }
    }
}
