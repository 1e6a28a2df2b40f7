/*
 * Holds the four random byte arrays produced during an authentication exchange as an immutable
 * value. The constructor rejects any null or empty array with a SeosException and then keeps
 * private copies. Each getter hands out a fresh copy, so changes made by callers on either side
 * never reach the stored bytes.
 */
package app.keystore;

import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

public class AuthRandoms {
    private final byte[] randomIfd;
    private final byte[] randomIcc;
    private final byte[] extraRandomA;
    private final byte[] extraRandomB;

    public AuthRandoms(byte[] randomIfd,
                       byte[] randomIcc,
                       byte[] extraRandomA,
                       byte[] extraRandomB) {
        requireNotEmpty("randomIfd", randomIfd);
        requireNotEmpty("randomIcc", randomIcc);
        requireNotEmpty("", extraRandomA);
        requireNotEmpty("", extraRandomB);

        // Copies are taken only after all four checks pass, so a failed check leaves no partly
        // built object.
        this.randomIfd = Arrays.copyOf(randomIfd, randomIfd.length);
        this.randomIcc = Arrays.copyOf(randomIcc, randomIcc.length);
        this.extraRandomA = Arrays.copyOf(extraRandomA, extraRandomA.length);
        this.extraRandomB = Arrays.copyOf(extraRandomB, extraRandomB.length);
    }

    public byte[] getRandomIfd() {
        return Arrays.copyOf(randomIfd, randomIfd.length);
    }

    public byte[] getRandomIcc() {
        return Arrays.copyOf(randomIcc, randomIcc.length);
    }

    public byte[] getExtraRandomA() {
        return Arrays.copyOf(extraRandomA, extraRandomA.length);
    }

    public byte[] getExtraRandomB() {
        return Arrays.copyOf(extraRandomB, extraRandomB.length);
    }

    /**
     * Throws for null as well as for zero length, so a missing array and an empty one fail the
     * same way, with the given name put in front of the message.
     */
    private static void requireNotEmpty(String paramName, byte[] value) {
        if (value == null || value.length == 0) {
            throw new SeosException(paramName + " generated during authentication is empty");
        }
    }
}
