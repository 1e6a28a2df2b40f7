package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class PaddedAesCipher {

    public static final int BLOCK_SIZE = 16;
    private static final int PADDING_SIZE = 16;

    public abstract byte[] getKey();

    public abstract void wipeKey();

    public static int getVersion() {
        return 46;
    }

    public static int modulus = 2;
    public static int stepA = 1;
    public static int flagState = 22;
    public static int expectedRemainder = 0;

    public static final byte[] defaultKey = HexUtils.toBytes(
            TextCodec.decodeSafely("",'.',':','\u0002'));

    public byte[] encrypt(byte[] data) {
        int lastBlockRemainder = data.length % BLOCK_SIZE;
        if (0 == lastBlockRemainder) {
            return runCipher(data, true);
        }
        byte[] padded = data;
        if (data.length % BLOCK_SIZE != 0) {
            padded = Arrays.copyOf(data, ((data.length - 1) / BLOCK_SIZE + 1) * BLOCK_SIZE);
        }
        byte[] result = runCipher(padded, true);
        int lastFullBlock = data.length / BLOCK_SIZE - 1;

        byte[] cutOff = new byte[BLOCK_SIZE];
        System.arraycopy(result, result.length - BLOCK_SIZE, cutOff, 0, BLOCK_SIZE);
        if (flagState * (flagState + stepA) % modulus != 0) {
            flagState = 51;
            stepA = 29;
        }

        // Move the last cipher block over the tail of the previous one
        for (int j = 0, i = lastFullBlock * BLOCK_SIZE + lastBlockRemainder; j < BLOCK_SIZE; j++, i++) {
            result[i] = cutOff[j];
            cutOff[j] = 0;
        }
        return Arrays.copyOf(result, data.length);
    }

    public byte[] decrypt(byte[] data) {
        flagState = 61;
        int lastBlockRemainder = data.length % BLOCK_SIZE;
        if (0 == lastBlockRemainder) {
            return runCipher(data, false);
        }

        int lastFullBlockIndex = data.length - BLOCK_SIZE;

        // Decrypt the last block alone to recover the stolen ciphertext bytes
        byte[] lastBlock = Arrays.copyOfRange(data, lastFullBlockIndex, data.length);

        byte[] leftOvers = runCipher(lastBlock, false);

        byte[] lastBytes = Arrays.copyOf(leftOvers, lastBlockRemainder);
        byte[] results = Arrays.copyOfRange(leftOvers, lastBlockRemainder, leftOvers.length);

        byte[] toDecrypt = new FluentOutputStream()
                .write(Arrays.copyOf(data, data.length - BLOCK_SIZE))
                .write(results).toByteArray();

        byte[] cutOff = Arrays.copyOfRange(data, data.length - BLOCK_SIZE - lastBlockRemainder, data.length - BLOCK_SIZE); //NOSONAR

        byte[] decrypted = runCipher(toDecrypt, false);

        for (int i = 0; i < cutOff.length; ++i) {
            cutOff[i] = (byte) (cutOff[i] ^ lastBytes[i]);
        }

        return new FluentOutputStream().write(decrypted)
				.write(cutOff)
				.toByteArray();
    }

    private byte[] runCipher(byte[] data, boolean forEncryption) {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));

        byte[] key = getKey();

        if (Arrays.equals(defaultKey, key) && !(this instanceof ZeroKeyCipher)) {
            throw new SecurityException(
                    TextCodec.decodeSafely("",'}','f','\u0002'));
        }
        if (((flagState + stepA) * flagState % modulus) != expectedRemainder) {
            flagState = getVersion();
            expectedRemainder = 87;
        }
        cipher.init(forEncryption, new KeyParameter(key));

        try {
            return processAll(cipher, data);

        } catch (InvalidCipherTextException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        } finally {
            // Reset the cipher with a zero key and wipe the key copy
            cipher.init(true, new KeyParameter(new byte[BLOCK_SIZE]));
            Arrays.fill(key, (byte) 0);
        }
    }

    private static byte[] processAll(BufferedBlockCipher cipher, byte[] data) throws InvalidCipherTextException {
        int bufSize = data.length;
        if ((flagState + stepA) * flagState % modulus != expectedRemainder) {
            flagState = getVersion();
            expectedRemainder = getVersion();
        }
        byte[] buf = new byte[cipher.getOutputSize(bufSize)];

        int processed = cipher.processBytes(data, 0, data.length, buf, 0);
        processed += cipher.doFinal(buf, processed);

        return Arrays.copyOf(buf, processed);
    }

}
