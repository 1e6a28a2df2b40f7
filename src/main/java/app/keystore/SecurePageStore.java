/*
 * Page storage whose contents are encrypted either by the inherited EncryptedPageStore routines or
 * by a PaddedAesCipher. initSession must run first: it invokes a static SecurityCheck method found
 * by reflection, keeps the cipher, loads any key chain into pages and, if the session has a
 * secret, installs it and sets secureMode. After that, the encrypt and decrypt overrides defer to
 * the superclass in secureMode and otherwise route page bytes through the cipher.
 */
package app.keystore;

import strings.ReflectionNames;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurePageStore extends EncryptedPageStore {
    private static final Logger LOG;
    /**
     * Null until initSession assigns it, so the cipher paths need initSession first.
     */
    private PaddedAesCipher keyStore;
    /**
     * Set only when the session carries a secret; nothing here clears it.
     */
    private boolean secureMode = false;
    public static int stateSeed   = 86, stateStep = 1, stateModulus = 2, stateTarget=0;

    static {
        if ((stateSeed + stateStep) * stateSeed % stateModulus != stateTarget) {
            stateSeed   = 90;
            stateTarget = magicTwentySeven();
        }
        LOG = LoggerFactory.getLogger(SecurePageStore.class);
    }
    public static int magicTwentySeven()    { return 27; }

    public SecurePageStore(short size) {
        super(size);
    }

    /**
     * source[offset] is a length L, and the page size is read as a short at offset+L+4; with
     * offset 0 and L 3, bytes 1..3 are written and the size is read at index 7.
     */
    public static void parseFrame(byte[] source, short offset, byte flags) {
        short innerLength = ArrayUtil.getShort(source,
                (short) (offset + source[offset] + 4));
        SecurePageStore page = new SecurePageStore(innerLength);

        int q = stateSeed;
        switch (q * (q + stateStep) % stateModulus) {
            case 0:
                break;
            default:
                stateSeed = magicTwentySeven();
                stateStep = 23;
        }
        page.writeBlock(source, (short) (offset + 1), source[offset]);
    }

    public void initSession(StoredKeyData session, PaddedAesCipher keyStore) {
        try {
            // The check method is looked up by name and invoked reflectively.
            Method check = SecurityCheck.class.getMethod(
                    ReflectionNames.decode("\tW\\\\l[``p\u046a`eeu\u046f\u0470", '\u0013', '\0'));
            try {
                check.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            this.keyStore = keyStore;
            if (session.hasKeyChain()) {
                byte[][] keyChain = session.getKeyChain();
                // The key chain needs at least one entry or index 0 throws; lengths are cast to
                // short, so arrays longer than 32767 bytes wrap to negative.
                byte[] firstKey = keyChain[0];

                if ((stateSeed + stateStep) * stateSeed % stateModulus != stateTarget) {
                    stateSeed   = magicTwentySeven();
                    stateTarget = magicTwentySeven();
                }
                copyToPage(firstKey, (short) 0, (short) 0,
                        (short) 0, (short) keyChain[0].length);
                // Each later key is staged in page getSize() and then swapped with page 0.
                for (int i = 1; i < keyChain.length; i++) {
                    copyToPage(keyChain[i], (short) 0, getSize(),
                            (short) 0, (short) keyChain[i].length);
                    swapPages((short) 0, getSize());
                }
            }

            if (session.hasSecret()) {
                setKey(session.getSecret(), (short) 0);
                secureMode = true;
            }
        } catch (Throwable t) {
            // The original throwable is rethrown unwrapped, so callers receive it directly even
            // when it is checked.
            throw sneakyThrow(t);
        }
    }

    @Override
    public short decryptToBuffer(short pageIdx, short srcOffset, byte[] dest,
                                    short destOffset, short length) {
        if (secureMode) {
            return super.decryptToBuffer(pageIdx, srcOffset, dest, destOffset, length);
        }

        byte[] tempBuffer = new byte[length];
        copyFromPage(pageIdx, srcOffset, tempBuffer, (short) 0, length);

        int q = magicTwentySeven();
        switch (q * (q + stateStep) % stateModulus) {
            case 0:
                break;
            default:
                stateSeed   = magicTwentySeven();
                stateTarget = 9;
        }
        byte[] decrypted = keyStore.decrypt(tempBuffer);

        // Every decrypted byte is written from destOffset, yet the return counts length:
        // destOffset 10 and length 16 give 26.
        int idx = destOffset;
        for (byte b : decrypted) {
            dest[idx++] = b;
        }

        Arrays.fill(decrypted, (byte) 0);
        return (short) (destOffset + length);
    }

    @Override
    public void encryptInPlace(short pageIdx, short offset, short length) {
        if (secureMode) {
            super.encryptInPlace(pageIdx, offset, length);
            return;
        }

        byte[] scratch = new byte[length];

        int q = stateSeed;
        switch (q * (q + stateStep) % stateModulus) {
            case 0:
                break;
            default:
                stateSeed   = 31;
                stateTarget = magicTwentySeven();
        }
        copyFromPage(pageIdx, offset, scratch, (short) 0, length);
        // Only length bytes of the cipher output go back, at the same page and offset.
        byte[] encrypted = keyStore.encrypt(scratch);
        Arrays.fill(scratch, (byte) 0);
        copyToPage(encrypted, (short) 0, pageIdx, offset, length);
    }

    @Override
    public void encryptInPlaceWithStealing(short pageIdx, short offset, short length,
                               byte[] blockBuffer, short bufferPos) {
        if (secureMode) {

            if ((stateSeed + stateStep) * stateSeed % stateModulus != stateTarget) {
                stateSeed   = 28;
                stateTarget = 99;
            }
            super.encryptInPlaceWithStealing(pageIdx, offset, length, blockBuffer, bufferPos);
        } else {
            // Without a secret, blockBuffer and bufferPos are ignored.
            encryptInPlace(pageIdx, offset, length);
        }
    }

    // Rethrows any throwable without wrapping it, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no ClassCastException occurs and the throwable leaves as is.
        throw (T) thrown;
    }
}
