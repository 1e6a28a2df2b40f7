/*
 * Checks SeosCryptogram against itself. Each test builds a card response from buildCryptogram with
 * a fixed key pair and fixed randoms, wraps it with response(), and feeds it to a verify method.
 * Failures are told apart by the text of each SeosException. Further tests cover counter
 * cryptograms, the nonce generators and the input checks and copies of AuthRandoms.
 */
package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.InvalidCounterException;
import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

import org.junit.Test;

/** Mutual-authentication cryptograms, counter cryptograms and the randoms they are built from. */
public class AuthCryptogramJobsTest {

    private final SymmetricKeyPair keys = new SymmetricKeyPair(
            new SymmetricKey(HexUtils.toBytes("000102030405060708090A0B0C0D0E0F")),
            new SymmetricKey(HexUtils.toBytes("F0E0D0C0B0A090807060504030201000")));
    private final byte[] rndIcc = HexUtils.toBytes("1111111111111111");
    private final byte[] rndIfd = HexUtils.toBytes("2222222222222222");
    private final byte[] keyIfd = SeosCryptogram.generateNonce16(false);

    /** The card's answer: the cryptogram's body inside the 7C authentication template. */
    private static byte[] response(TlvData cryptogram) {
        byte[] body = cryptogram.tagValue(TlvData.RESPONSE_TAG);
        // Layout: 7C, L+2, 82, L, body. For a 40-byte body that is 7C 2A 82 28 and then the body.
        // One-byte lengths hold only while L + 2 stays at or below 127.
        return new FluentOutputStream().write((byte) 0x7C).write((byte) (body.length + 2))
                .write((byte) 0x82).write((byte) body.length).write(body).toByteArray();
    }

    /**
     * Passes only if check throws a SeosException whose message contains the text. A normal return
     * hits fail(), whose AssertionError is not caught here.
     */
    private static void expectFailure(String message, Runnable check) {
        try {
            check.run();
            fail("accepted: " + message);
        } catch (SeosException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void verifiesTheCryptogramItBuilt() {
        byte[] response = response(SeosCryptogram.buildCryptogram(keys, rndIcc, rndIfd, keyIfd));
        byte[] plain = SeosCryptogram.verifyMutualAuthResponse(response, keys, rndIcc, rndIfd);
        // The decrypted response carries keyIfd in bytes 16 to 31.
        assertArrayEquals(keyIfd, Arrays.copyOfRange(plain, 16, 32));
    }

    @Test
    public void rejectsResponsesThatDoNotMatch() {
        byte[] response = response(SeosCryptogram.buildCryptogram(keys, rndIcc, rndIfd, keyIfd));
        // A wrong card random fails on R.ICC, and a correct card random with a wrong terminal
        // random fails on R.IFD.
        expectFailure("R.ICC", () -> SeosCryptogram.verifyMutualAuthResponse(response, keys, rndIfd, rndIfd));
        expectFailure("R.IFD", () -> SeosCryptogram.verifyMutualAuthResponse(response, keys, rndIcc, rndIcc));
        byte[] tampered = response.clone();
        // Index 6 lies in the body, past 7C, length, 82 and length. The framing still parses, and
        // the MAC check catches the change.
        tampered[6] ^= 1;
        expectFailure("MAC", () -> SeosCryptogram.verifyMutualAuthResponse(tampered, keys, rndIcc, rndIfd));
        // A 7C template holding an empty 0x81 object and no 0x82 object.
        expectFailure("response tag", () -> SeosCryptogram.decryptAuthResponse(HexUtils.toBytes("7C028100"), keys));
    }

    @Test
    public void checksTheCounterCryptogramAndReportsAnotherCounter() {
        // The counter cryptogram for 7 takes the place of the card's random.
        byte[] counter7 = CryptogramFactory.create(keys, (short) 7).getBytes();
        byte[] response = response(SeosCryptogram.buildCryptogram(keys, counter7, rndIfd, keyIfd));
        SeosCryptogram.verifyAuthResponseWithCounter(response, keys, (short) 7, rndIfd);
        try {
            SeosCryptogram.verifyAuthResponseWithCounter(response, keys, (short) 8, rndIfd);
            fail("counter 7 accepted for 8");
        } catch (InvalidCounterException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("7"));
        }
        byte[] forged = counter7.clone();
        // Flipping a bit leaves no valid counter cryptogram, so the check must fail on R.ICC. The
        // InvalidCounterException catch comes first so that mistaking it for another counter fails
        // the test.
        forged[7] ^= 1;
        byte[] forgedResponse = response(SeosCryptogram.buildCryptogram(keys, forged, rndIfd, keyIfd));
        try {
            SeosCryptogram.verifyAuthResponseWithCounter(forgedResponse, keys, (short) 7, rndIfd);
            fail("forged counter cryptogram accepted");
        } catch (InvalidCounterException e) {
            fail("forged cryptogram reported as a counter mismatch");
        } catch (SeosException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("R.ICC"));
        }
    }

    @Test
    public void generatesFixedOrFreshNonces() {
        // With true, the generators return the fixed patterns shown. With false, two calls differ.
        assertArrayEquals(HexUtils.toBytes("8181818181818181"), SeosCryptogram.generateNonce8(true));
        assertArrayEquals(HexUtils.toBytes("81828384858687888990919293949596"), SeosCryptogram.generateNonce16(true));
        byte[] a = SeosCryptogram.generateNonce8(false);
        assertEquals(8, a.length);
        assertFalse(Arrays.equals(a, SeosCryptogram.generateNonce8(false)));
    }

    @Test
    public void authRandomsRejectEmptyValuesAndKeepTheirOwnCopies() {
        byte[] ifd = rndIfd.clone();
        AuthRandoms randoms = new AuthRandoms(ifd, rndIcc, keyIfd, keyIfd);
        // Changing the caller's array, or the array a getter returned, must not change the stored
        // random.
        ifd[0] = 0;
        randoms.getRandomIfd()[1] = 0;
        assertArrayEquals(rndIfd, randoms.getRandomIfd());
        expectFailure("randomIcc", () -> new AuthRandoms(rndIfd, new byte[0], keyIfd, keyIfd));
        expectFailure("empty", () -> new AuthRandoms(rndIfd, rndIcc, keyIfd, null));
    }
}
