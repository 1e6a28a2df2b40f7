/*
 * Plain JUnit tests for the card-style crypto layer. They cover keys built by DataElementFactory
 * from a type code and a bit size, an RSA cipher fed in parts, a DSA public key wrapper, an AES
 * cipher with ciphertext stealing, channel encryption and MAC, and random data engines. Failures
 * surface as CodedException with a short reason code. Buffers are passed as an array with a short
 * offset and length. Test data comes from a seeded java.util.Random, so the same length and seed
 * always give the same bytes, and the tests rebuild expected values that way.
 */
package app.keystore;

import static org.junit.Assert.*;

import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CTSBlockCipher;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.junit.Test;

public class KeyCipherJobsTest {

    /**
     * Runs the call, requires a CodedException and returns its reason, so each check compares only
     * the code.
     */
    private static short reason(Runnable call) {
        return assertThrows(CodedException.class, call::run).getReason();
    }

    private static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        new java.util.Random(seed).nextBytes(data);
        return data;
    }

    @Test
    public void rsaKeysFromTheFactoryEncryptAndDecryptInParts() throws Exception {
        // Type codes 4 and 5 at 1024 bits are used below as the public and private halves of one
        // RSA key.
        AbstractRsaEngine pub = (AbstractRsaEngine) DataElementFactory.create((byte) 4, (short) 1024, false);
        AbstractRsaEngine priv = (AbstractRsaEngine) DataElementFactory.create((byte) 5, (short) 1024, false);
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        // The private engine supplies the generation parameters; the generated private key goes
        // straight into it, while the public key is copied across in byte form.
        generator.init(priv.createKeyGenParameters(new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        priv.initFromParameters(pair.getPrivate());
        AbstractRsaEngine source = new AbstractRsaEngine((RSAKeyParameters) pair.getPublic());
        byte[] buf = new byte[200];
        // Modulus and exponent pass through the same 200-byte buffer, and each read's returned
        // length is the write length; with only the modulus written, the key is not yet complete.
        pub.writeModulus(buf, (short) 0, source.readModulus(buf, (short) 0));
        assertFalse(pub.isKeyComplete());
        pub.writeExponent(buf, (short) 0, source.readExponent(buf, (short) 0));
        assertTrue(pub.isKeyComplete());

        byte[] plain = bytes(127, 1);
        plain[0] = 1;
        RsaCipher encryptor = new RsaCipher((byte) 12);
        encryptor.init(pub, (byte) 2);
        byte[] encrypted = new byte[128];
        // Trace: parts of 40, 40 and 47 bytes cover all 127 input bytes, and every call targets
        // offset 0, so the parts are buffered and doFinal returns one 128-byte block.
        encryptor.update(plain, (short) 0, (short) 40, encrypted, (short) 0);
        encryptor.update(plain, (short) 40, (short) 40, encrypted, (short) 0);
        assertEquals(128, encryptor.doFinal(plain, (short) 80, (short) 47, encrypted, (short) 0));

        RsaCipher decryptor = new RsaCipher((byte) 12);
        decryptor.init(priv, (byte) 1);
        byte[] decrypted = new byte[128];
        // Decryption reports 127, the plaintext length, not the 128-byte block size.
        assertEquals(127, decryptor.doFinal(encrypted, (short) 0, (short) 128, decrypted, (short) 0));
        assertArrayEquals(plain, Arrays.copyOf(decrypted, 127));
        // doFinal leaves the cipher ready for the next message
        assertEquals(127, decryptor.doFinal(encrypted, (short) 0, (short) 128, decrypted, (short) 0));
    }

    @Test
    public void rsaCipherRefusesBadModesKeysAndCalls() {
        // Mode 1 is refused as unknown, and doFinal before init is an invalid call.
        assertEquals(CodedException.NO_SUCH_ALGORITHM, reason(() -> new RsaCipher((byte) 1)));
        RsaCipher cipher = new RsaCipher((byte) 12);
        assertEquals(CodedException.INVALID_INIT, reason(() -> cipher.doFinal(new byte[1], (short) 0, (short) 1, new byte[128], (short) 0)));
        assertEquals(CodedException.UNINITIALIZED_KEY, reason(() -> cipher.init(null, (byte) 2)));
        // A fresh engine from the factory has no key data yet, so init treats it like a null key.
        assertEquals(CodedException.UNINITIALIZED_KEY, reason(() -> cipher.init(DataElementFactory.create((byte) 4, (short) 1024, false), (byte) 2)));
        SymmetricKeyEngine aes = (SymmetricKeyEngine) DataElementFactory.create((byte) 15, (short) 128, false);
        // Setting the key leaves it initialized, so the ILLEGAL_VALUE below comes from the kind of
        // key, not from missing data.
        aes.setKey(new byte[16], (short) 0);
        assertEquals(CodedException.ILLEGAL_VALUE, reason(() -> cipher.init(aes, (byte) 2)));
    }

    @Test
    public void factoryChecksTypesAndSizes() {
        // Type 16 is not a known type, while each pair below is a known type with a size the
        // factory refuses.
        assertEquals(CodedException.NO_SUCH_ALGORITHM, reason(() -> DataElementFactory.create((byte) 16, (short) 128, false)));
        for (int[] bad : new int[][] {{3, 100}, {9, 112}, {12, 113}, {13, 64}}) {
            assertEquals(CodedException.ILLEGAL_VALUE, reason(() -> DataElementFactory.create((byte) bad[0], (short) bad[1], false)));
        }
        // For type 15 at 128, 192 and 256 bits, reading before setKey fails; setKey then takes
        // size/8 bytes from offset 2 and getKey copies exactly those back to offset 2, e.g. 24
        // bytes for 192.
        for (short size : new short[] {128, 192, 256}) {
            SymmetricKeyEngine key = (SymmetricKeyEngine) DataElementFactory.create((byte) 15, size, false);
            assertEquals(CodedException.UNINITIALIZED_KEY, reason(() -> key.getKey(new byte[32], (short) 0)));
            key.setKey(bytes(40, size), (short) 2);
            byte[] out = new byte[34];
            assertEquals(size / 8, key.getKey(out, (short) 2));
            assertArrayEquals(Arrays.copyOfRange(bytes(40, size), 2, 2 + size / 8), Arrays.copyOfRange(out, 2, 2 + size / 8));
        }
    }

    @Test
    public void dsaPublicKeyKeepsItsValueAndDomain() {
        DSAParameters domain = new DSAParameters(BigInteger.valueOf(23), BigInteger.valueOf(11), BigInteger.valueOf(4));
        DsaPublicKeyWrapper key = new DsaPublicKeyWrapper(new DSAPublicKeyParameters(BigInteger.valueOf(9), domain));
        // setY replaces the 9 given at construction with 0x000D, which is 13; getY writes the
        // minimal one-byte form, so it returns 1 and fills only out[1].
        key.setY(new byte[] {0x00, 0x0D}, (short) 0, (short) 2);
        byte[] out = new byte[2];
        assertEquals(1, key.getY(out, (short) 1));
        assertEquals(0x0D, out[1]);
        assertEquals(BigInteger.valueOf(13), ((DSAPublicKeyParameters) key.getKeyParameters()).getY());
        // After clearKeys the wrapper treats its parameters as uninitialized again.
        key.clearKeys();
        assertEquals(CodedException.UNINITIALIZED_KEY, reason(key::getKeyParameters));
    }

    @Test
    public void paddedAesCipherStealsCiphertextAndDecryptsBack() throws Exception {
        // For lengths 16, 17, 32 and 47 the ciphertext is exactly as long as the plaintext, so
        // there is no padding, and it decrypts back.
        ZeroKeyCipher cipher = new ZeroKeyCipher();
        for (int length : new int[] {16, 17, 32, 47}) {
            byte[] plain = bytes(length, length);
            byte[] encrypted = cipher.encrypt(plain);
            assertEquals(length, encrypted.length);
            assertArrayEquals(plain, cipher.decrypt(encrypted));
            // Same blocks as CBC with stealing, where the last full block follows the partial one.
            BufferedBlockCipher cts = length % 16 == 0
                    ? new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()))
                    : new CTSBlockCipher(new CBCBlockCipher(new AESEngine()));
            cts.init(true, new KeyParameter(new byte[16]));
            byte[] cs = new byte[length];
            cts.doFinal(cs, cts.processBytes(plain, 0, length, cs, 0));
            // Trace for 47: r is 15, the first 16 bytes match, the reference's last 15 bytes sit
            // at 16 to 30, and its block at 16 to 31 ends the output at 31 to 46; when r is 0 the
            // middle range is empty and the output is plain CBC.
            int r = length % 16;
            assertArrayEquals(Arrays.copyOf(cs, length - r - 16), Arrays.copyOf(encrypted, length - r - 16));
            assertArrayEquals(Arrays.copyOfRange(cs, length - r, length), Arrays.copyOfRange(encrypted, length - r - 16, length - 16));
            assertArrayEquals(Arrays.copyOfRange(cs, length - r - 16, length - r), Arrays.copyOfRange(encrypted, length - 16, length));
        }
    }

    @Test
    public void channelCryptoEncryptsWithItsIvAndMacsWithTheMacKey() {
        byte[] iv = bytes(16, 3);
        SymmetricKey encKey = new SymmetricKey(bytes(16, 4));
        SymmetricKey macKey = new SymmetricKey(bytes(16, 5));
        // An empty anonymous subclass, so the base class behaviour is what gets checked; the same
        // true flag is later passed to encKey.encrypt.
        AbstractChannelCrypto crypto = new AbstractChannelCrypto(encKey, macKey, true, iv) {
        };
        byte[] data = bytes(21, 6);
        byte[] encrypted = crypto.encrypt(data);
        // The 21 input bytes become 32, two 16-byte blocks, and the result equals encrypting
        // directly with the encryption key and IV.
        assertEquals(32, encrypted.length);
        assertArrayEquals(data, crypto.decrypt(encrypted));
        assertArrayEquals(encrypted, encKey.encrypt(data, iv, true));
        assertArrayEquals(macKey.cmac(data), crypto.cmac(data));
        // The MAC is computed under the MAC key alone, so it differs from one under the encryption
        // key.
        assertFalse(Arrays.equals(encKey.cmac(data), crypto.cmac(data)));
    }

    @Test
    public void randomEnginesFillBuffersAndRefuseUnknownAlgorithms() {
        byte[][] out = new byte[3][40];
        // Two pseudo-random engines with the same seed fill the same 36 bytes from offset 4, while
        // the secure engine's output differs.
        for (int i = 0; i < 3; i++) {
            RandomData engine = RandomData.create(i < 2 ? RandomData.ALG_PSEUDO_RANDOM : RandomData.ALG_SECURE_RANDOM);
            engine.setSeed(new byte[] {1, 2, 3}, (short) 0, (short) 3);
            engine.generateData(out[i], (short) 4, (short) 36);
        }
        assertArrayEquals(out[0], out[1]);
        assertFalse(Arrays.equals(out[0], out[2]));
        // Algorithm code 3 is not known.
        assertEquals(CodedException.NO_SUCH_ALGORITHM, reason(() -> RandomData.create((byte) 3)));
    }
}
