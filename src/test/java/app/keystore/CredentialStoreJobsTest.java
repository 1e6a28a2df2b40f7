package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CredentialStoreJobsTest {

    // A device key as DeviceSeedKeyStore hands one out, without the device
    private static final class FixedKey extends PaddedAesCipher {
        @Override
        public byte[] getKey() {
            byte[] key = new byte[16];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) (i + 1);
            }
            return key;
        }

        @Override
        public void wipeKey() {
        }
    }

    // PrefsSyncStore keeps the secure element data as Base64 strings and reads it back through its codec
    @Test
    public void legacyStoreReadsBackWhatItStoredAsPreferenceStrings() {
        LegacyStore store = new LegacyStore(new FixedKey());
        byte[] se = "secure element data".getBytes();
        EncryptedBlock written = store.encrypt(se, null);

        EncryptedBlock read = new EncryptedBlock(written.getIv(EncryptedBlock.Kind.SECONDARY), EncryptedBlock.Kind.SECONDARY,
                written.getCiphertext(EncryptedBlock.Kind.SECONDARY), EncryptedBlock.Kind.SECONDARY, null);

        assertArrayEquals(se, store.decryptBytes(read));
    }

    // storeBlocks writes only when the checksum of the blocks changed
    @Test
    public void checksumFollowsTheBlocks() {
        long first = PrefsSyncStore.checksum(new byte[] {1, 2}, new byte[] {3});
        assertEquals(first, PrefsSyncStore.checksum(new byte[] {1, 2}, new byte[] {3}));
        assertNotEquals(first, PrefsSyncStore.checksum(new byte[] {1, 2}, new byte[] {4}));
    }
}
