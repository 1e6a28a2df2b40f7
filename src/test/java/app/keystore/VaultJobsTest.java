/*
 * Unit tests for the key storage layer: SecureVault's AES encryption with a fresh IV per call, how
 * its crypto failures become ApiException codes and events sent to the host's ChannelCallbacks,
 * Base64 chunk storage, the in-memory vault store, CodecBase's code point states, KeyMaterial
 * encoding, the device seed and HexCodec. Vaults are built over ZeroKeyCipher or over keyStore, a
 * cipher whose key the test fixes. The callback test sets up the shared MobileKeysApi singleton
 * and resets it in finally, so other tests do not see its host.
 */
package app.keystore;

import static org.junit.Assert.*;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

public class VaultJobsTest {

    /**
     * getKey hands out a clone of the given array on each call, so a caller that wipes or changes
     * the returned key cannot alter the test's array; wipeKey does nothing.
     */
    private static PaddedAesCipher keyStore(byte[] key) {
        return new PaddedAesCipher() {
            @Override
            public byte[] getKey() {
                return key.clone();
            }

            @Override
            public void wipeKey() {
            }
        };
    }

    @Test
    public void secureVaultEncryptsWithAFreshIvAndDecryptsBack() {
        SecureVault vault = new SecureVault(new ZeroKeyCipher());
        byte[] data = "vault data".getBytes(StandardCharsets.UTF_8);
        EncryptedBlock first = vault.encrypt(data, "alias");
        EncryptedBlock second = vault.encrypt(data, "alias");
        // 16 bytes is the AES block size.
        assertEquals(16, first.getIv().length);
        // Same data and alias both times, yet the IVs must differ, so the IV cannot come from the
        // data or the alias alone.
        assertFalse(Arrays.equals(first.getIv(), second.getIv()));
        // Each block carries its own IV, so both decrypt to the same data.
        assertArrayEquals(data, vault.decrypt(first));
        assertArrayEquals(data, vault.decrypt(second));
    }

    @Test
    public void secureVaultFailuresBecomeStorageErrors() {
        // A 15-byte key is not a valid AES length (16, 24 or 32 bytes), so the vault must wrap the
        // crypto failure as DATA_STORAGE_ENCRYPTION_FAILED; a null alias is accepted.
        SecureVault badKey = new SecureVault(keyStore(new byte[15]));
        ApiException encrypting = assertThrows(ApiException.class, () -> badKey.encrypt(new byte[3], null));
        assertEquals(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, encrypting.getErrorCode());
        // Unlike the 15-byte key, the default key must give a SecurityException, both through the
        // vault and from the cipher's own encrypt.
        SecureVault defaultKey = new SecureVault(keyStore(PaddedAesCipher.defaultKey));
        assertThrows(SecurityException.class, () -> defaultKey.encrypt(new byte[3], null));
        assertThrows(SecurityException.class, () -> keyStore(PaddedAesCipher.defaultKey).encrypt(new byte[16]));
    }

    @Test
    public void storageFailuresAreReportedToTheCallbacks() {
        // Collects, in order, each event passed to onResult; the other callbacks ignore their
        // input.
        List<Event> events = new ArrayList<>();
        ChannelCallbacks callbacks = new ChannelCallbacks() {
            public void onStarted() { }
            public void onStatus(String msg, int level) { }
            public void onMessage(String msg) { }
            public void onResult(Event outcome) { events.add(outcome); }
            public void onFailure(Event.EventType fault) { }
        };
        // Installs a host whose getCallbacks returns the collector, so failures inside the vault
        // reach events; no reader controller is needed here.
        MobileKeysApi.getInstance().initialize(new InternalMobileKeys() {
            public ChannelCallbacks getCallbacks() { return callbacks; }
            public EndpointInfo getEndpointInfo() { return null; }
            public List<MobileKey> listMobileKeys() { return new ArrayList<>(); }
        }, null);
        try {
            SecureVault vault = new SecureVault(new ZeroKeyCipher());
            // Encrypted with the zero key, then decrypted below with a 15-byte key, for which the
            // JCE's Cipher.init throws InvalidKeyException; the ApiException must keep it as its
            // cause.
            EncryptedBlock block = vault.encrypt(new byte[3], null);
            ApiException badKey = assertThrows(ApiException.class,
                    () -> new SecureVault(keyStore(new byte[15])).decryptBytes(block));
            assertTrue(badKey.getCause() instanceof InvalidKeyException);
            // A block built from 15- and 16-byte arrays must fail to decrypt, giving
            // DATA_STORAGE_DECRYPTION_FAILED.
            ApiException badData = assertThrows(ApiException.class,
                    () -> vault.readChunks(new EncryptedBlock(new byte[15], new byte[16], null)));
            assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, badData.getErrorCode());
            // The first recorded event must be a DefaultEvent and the second a StorageStateEvent
            // of type DECRYPTION_FAILED.
            assertTrue(events.get(0) instanceof DefaultEvent);
            assertEquals(StorageStateEvent.Type.DECRYPTION_FAILED, ((StorageStateEvent) events.get(1)).getType());
        } finally {
            // Clears the keys and the controller even after a failed assertion; isInitialized is
            // then false for later tests.
            MobileKeysApi.getInstance().initialize(null, null);
        }
    }

    @Test
    public void chunksAreStoredAsBase64Text() {
        SecureVault vault = new SecureVault(new ZeroKeyCipher());
        // 0xFF is a negative byte in Java, so it checks that sign does not disturb the Base64
        // form.
        byte[][] chunks = {{1, 2, 3}, {(byte) 0xFF}};
        EncryptedBlock block = vault.encryptChunks(chunks, "alias");
        // The chunk separator is a hidden string, which is empty at run time.
        String text = Base64.toBase64String(chunks[0]) + "" + Base64.toBase64String(chunks[1]);
        // decryptBytes returns the stored text: each chunk in Base64 ("AQID" for 1, 2, 3 and
        // "/w==" for 0xFF), joined by the separator.
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), vault.decryptBytes(block));
        // An empty chunk array round-trips to zero chunks, not to one empty chunk.
        assertEquals(0, vault.readChunks(vault.encryptChunks(new byte[0][], null)).length);
    }

    @Test
    public void memoryVaultStoreKeepsCopiesUntilCleared() {
        MemoryVaultStore store = new MemoryVaultStore();
        assertFalse(store.getStoredData().hasKeyChain());
        byte[][] blocks = {{1, 2}, {3}};
        assertTrue(store.storeBlocks(blocks));
        // Changing the caller's inner array after storeBlocks must not change what the store
        // holds, so the store keeps its own copy of each block.
        blocks[0][0] = 9;
        StoredKeyData stored = store.getStoredData();
        assertTrue(stored.hasKeyChain());
        // Blocks fill only the key chain; the secret stays empty.
        assertFalse(stored.hasSecret());
        assertArrayEquals(new byte[] {1, 2}, stored.getKeyChain()[0]);
        store.clear();
        assertFalse(store.getStoredData().hasKeyChain());
        // Null key chain and secret mean no secret, without throwing.
        assertFalse(new StoredKeyData(null, null).hasSecret());
    }

    @Test
    public void codecStatesCoverTheirCodePointRanges() {
        assertSame(CodecBase.zeroState, CodecBase.stateFor(0));
        assertSame(CodecBase.defaultState, CodecBase.stateFor(0x41));
        assertSame(CodecBase.zeroState, CodecBase.stateFor(0x7FF));
        assertSame(CodecBase.errorState, CodecBase.stateFor(0x800));
        // For each sample, scaleValue maps the code point into the range 0 to readLength minus
        // one, and computeOffset maps it back, also from a value one readLength above or below, so
        // computeOffset works modulo readLength.
        for (int code : new int[] {0, 0x41, 0x7F, 0x80, 0x3A9, 0x7FF, 0x800, 0xFFFF}) {
            CodecBase state = CodecBase.stateFor(code);
            assertTrue(state.isValidIndex(code));
            int scaled = state.scaleValue(code);
            assertTrue(scaled >= 0 && scaled < state.readLength());
            assertEquals(code, state.computeOffset(scaled));
            assertEquals(code, state.computeOffset(scaled + state.readLength()));
            assertEquals(code, state.computeOffset(scaled - state.readLength()));
        }
        // stateFor gives zeroState for 0 and 0x7FF, yet zeroState rejects 0x41 and 0x800, so its
        // range is not one span from 0 to 0x7FF.
        assertFalse(CodecBase.zeroState.isValidIndex(0x41));
        assertFalse(CodecBase.zeroState.isValidIndex(0x800));
    }

    // The key's hex prefixes are hidden strings, empty here: what stays is the key and the written lengths.
    @Test
    public void keyMaterialEncodesItsKeyAndLengths() {
        KeyMaterial key = new KeyMaterial(new byte[] {5, 6, 7});
        // false gives the raw key bytes.
        assertArrayEquals(new byte[] {5, 6, 7}, key.getEncodedKey(false));
        // Writing into a returned array must not show up in the next call, so each call builds a
        // new array.
        key.getEncodedKey(true)[0] = 9;
        assertArrayEquals(new byte[] {0x1F, 0x40}, key.getEncodedKey(true));
        assertArrayEquals(new byte[] {0x00, 0x20}, key.getHeaderBytes());
    }

    /**
     * The timeout fails the test if reading the seed blocks or loops instead of returning.
     */
    @Test(timeout = 10000)
    public void deviceSeedFromAnEmptySecureSettingIsZeroPadded() {
        // The empty secure setting yields a seed of sixteen zero bytes.
        DeviceSeedKeyStore store = new DeviceSeedKeyStore(null) {
            @Override
            public String readSecureSetting() { return ""; }
        };
        assertArrayEquals(new byte[16], store.getStoredSeed());
    }

    @Test
    public void hexCodecConvertsBytesHexAndUuids() {
        byte[] bytes = {0x00, (byte) 0xAB, 0x7F};
        // Uppercase, two digits per byte, keeping the leading zero of 0x00.
        assertEquals("00AB7F", HexCodec.toHexString(bytes));
        // Lowercase input is accepted.
        assertArrayEquals(bytes, HexCodec.fromHexString("00ab7f"));
        java.util.UUID uuid = java.util.UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
        // uuidToBytes writes 16 bytes, most significant first, so the hex matches the UUID text
        // without its dashes.
        assertEquals("00112233445566778899AABBCCDDEEFF", HexCodec.toHexString(HexCodec.uuidToBytes(uuid)));
    }
}
