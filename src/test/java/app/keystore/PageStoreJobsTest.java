/*
 * Exercises the page store through its public calls: writing plaintext into a page and encrypting
 * it in place, ciphertext stealing for lengths that are not whole 16-byte blocks, TLV length and
 * tag encoding, page growth and removal, handing the store out by identifier, and the try-counting
 * secret buffer. Each test builds its own store, most of them through keyedStore, and reads
 * results back through the same page and offset it wrote to.
 */
package app.keystore;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class PageStoreJobsTest {

    /**
     * Deterministic filler where byte i is seed + 7*i truncated to a byte, e.g. bytes(3, 5) gives
     * 5, 12, 19, so different seeds give distinct keys, plaintexts and identifiers.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (seed + i * 7);
        return b;
    }

    /**
     * Store built with argument 3 and given a 16-byte key from offset 0; the encrypting and
     * hand-out tests use this keyed store rather than the bare constructor.
     */
    private static EncryptedPageStore keyedStore() {
        EncryptedPageStore store = new EncryptedPageStore((short) 3);
        store.setKey(bytes(16, 1), (short) 0);
        return store;
    }

    @Test
    public void pageIsEncryptedAndReadBackAligned() {
        EncryptedPageStore store = keyedStore();
        byte[] plain = bytes(32, 5);
        // Copies 32 bytes from offset 0 of plain into page 1 at offset 10; the tail read below
        // starts at that same offset 10, so its first 32 bytes must still be the plaintext.
        store.copyToPage(plain, (short) 0, (short) 1, (short) 10, (short) 32);
        // Sized as the bytes from offset 10 to the end of a page.
        byte[] rest = new byte[EncryptedPageStore.MAX_PAGE_LENGTH - 10];
        store.copyPageTail((short) 1, (short) 10, rest);
        assertArrayEquals(plain, Arrays.copyOf(rest, 32));
        store.encryptInPlace((short) 1, (short) 10, (short) 32);
        byte[] stored = new byte[32];
        store.copyFromPage((short) 1, (short) 10, stored, (short) 0, (short) 32);
        // After encryptInPlace the raw page bytes differ from the plaintext, while decryptToBuffer
        // on the same page, offset and length gives the plaintext back.
        assertFalse(Arrays.equals(plain, stored));
        byte[] out = new byte[32];
        store.decryptToBuffer((short) 1, (short) 10, out, (short) 0, (short) 32);
        assertArrayEquals(plain, out);

        // A negative allocation gives a store without ciphers: its pages stay as written
        EncryptedPageStore unencrypted = new EncryptedPageStore((short) -1);
        unencrypted.copyToPage(plain, (short) 0, (short) 1, (short) 0, (short) 32);
        unencrypted.encryptInPlace((short) 1, (short) 0, (short) 32);
        unencrypted.copyFromPage((short) 1, (short) 0, stored, (short) 0, (short) 32);
        // On the store built with -1, encryptInPlace leaves the 32 bytes equal to plain.
        assertArrayEquals(plain, stored);
    }

    @Test
    public void partialBlockRoundTripsWithCiphertextStealing() {
        EncryptedPageStore store = keyedStore();
        byte[] plain = bytes(40, 9);
        store.copyToPage(plain, (short) 0, (short) 1, (short) 0, (short) 40);
        // 40 bytes are two whole 16-byte blocks plus 8; the stealing variant gets a 32-byte
        // scratch array at offset 0, and plain decryptToBuffer over the same 40 bytes must undo
        // it.
        store.encryptInPlaceWithStealing((short) 1, (short) 0, (short) 40, new byte[32], (short) 0);
        // 16 spare bytes beyond the 40 that are compared; only the first 40 are checked.
        byte[] out = new byte[40 + 16];
        store.decryptToBuffer((short) 1, (short) 0, out, (short) 0, (short) 40);
        assertArrayEquals(plain, Arrays.copyOf(out, 40));
    }

    @Test
    public void tlvElementIsStoredAndFoundByTag() {
        EncryptedPageStore store = keyedStore();
        byte[] tlv = new byte[300];
        // writeTlvLength writes tag 0x04 and length 3 and returns the position after the header;
        // adding 3 skips the value, so second is where the next element starts.
        short pos = PageReader.writeTlvLength(tlv, (short) 0, (short) 0x04, (short) 3);
        pos = (short) (pos + 3);
        short second = pos;
        // 200 is above 127, so the length takes the one-byte long form 0x81 followed by 0xC8 =
        // 200, making a 4-byte header after the two tag bytes.
        pos = PageReader.writeTlvLength(tlv, pos, (short) 0x5F20, (short) 200);
        assertEquals(second + 2 + 2, pos); // 5F 20 81 C8
        // copyTlvToPage copies the whole element at second into page 1 at offset 0 and returns the
        // source position after it: 4 header bytes plus 200 value bytes.
        short next = store.copyTlvToPage(tlv, second, (short) 1, (short) 0);
        assertEquals(second + 4 + 200, next);
        assertEquals(200, store.readTlvLength((short) 1, (short) 0));
        // findTag scans 204 bytes of page 1 from offset 0 and gives the element's offset: 0 for
        // 0x5F20, and -1 for 0x04, which was never copied.
        assertEquals(0, store.findTag((short) 1, (short) 0, (short) 204, (short) 0x5F20));
        assertEquals(-1, store.findTag((short) 1, (short) 0, (short) 204, (short) 0x04));
    }

    @Test
    public void pagesGrowUntilFullAndRemovalShifts() {
        // Store built with argument 2: it starts with one page, grows to two, and a third
        // swapPages is refused with SW_FILE_FULL.
        EncryptedPageStore store = new EncryptedPageStore((short) 2);
        assertEquals(1, store.getSize());
        // Passing getSize() as the second index grows the store by one page.
        store.swapPages((short) 0, store.getSize());
        assertEquals(2, store.getSize());
        // Marks page 2 with 0x55 so the shift after removing page 1 can be seen.
        store.writeByte((short) 2, (short) 0, (byte) 0x55);
        try {
            store.swapPages((short) 0, store.getSize());
            fail();
        } catch (TlvErrorSignal e) {
            assertEquals(StatusCodes.SW_FILE_FULL, e.getReason());
        }
        // Removing page 1 moves page 2 down into its place, so the 0x55 marker is read back at
        // page 1, offset 0, and the transaction depth is back to 0.
        store.removePage((short) 1);
        assertEquals(1, store.getSize());
        assertEquals(0x55, store.peekByte((short) 1, (short) 0));
        assertEquals(0, StateGuard.getTransactionDepth());
        // With one page left, index 2 is past the end and index 0 is below the first page; both
        // give SW_FILE_NOT_FOUND.
        assertEquals(StatusCodes.SW_FILE_NOT_FOUND, assertThrows(TlvErrorSignal.class, () -> store.removePage((short) 2)).getReason());
        assertEquals(StatusCodes.SW_FILE_NOT_FOUND, assertThrows(TlvErrorSignal.class, () -> store.removePage((short) 0)).getReason());
    }

    @Test
    public void pageReaderReadsLengthFormsAndRefusesMalformedOnes() {
        // 0x83 is the three-byte long form: 00 01 2C is 0x012C = 300; 0x80, the indefinite form,
        // reads as -1 rather than failing.
        assertEquals(300, PageReader.readTlvLength(new byte[] {0x04, (byte) 0x83, 0, 1, 0x2C}, (short) 0));
        assertEquals(-1, PageReader.readTlvLength(new byte[] {0x04, (byte) 0x80}, (short) 0));
        assertEquals(0x5F20, PageReader.readTlvTag(new byte[] {0x5F, 0x20}, (short) 0));
        // Three malformed inputs, each read from offset 0 and each refused with SW_WRONG_DATA: a
        // 0x85 length form, a three-byte length 0x010000 = 65536 that does not fit a short, and a
        // tag whose second byte 0xA0 has its high bit set.
        for (byte[] bad : new byte[][] {{0x04, (byte) 0x85}, {0x04, (byte) 0x83, 1, 0, 0}, {0x5F, (byte) 0xA0, 1}}) {
            assertEquals(StatusCodes.SW_WRONG_DATA, assertThrows(TlvErrorSignal.class,
                    () -> PageReader.readTlvLength(bad, (short) 0)).getReason());
        }
        // tlvElementSize refuses the 0x80 length that readTlvLength reports as -1.
        assertEquals(StatusCodes.SW_WRONG_DATA, assertThrows(TlvErrorSignal.class,
                () -> PageReader.tlvElementSize(new byte[] {0x04, (byte) 0x80}, (short) 0)).getReason());
    }

    @Test
    public void storeIsHandedToTheFirstPartyThatAsksAndOnlyToIt() {
        EncryptedPageStore store = keyedStore();
        byte[] id = bytes(8, 3);
        // A 4-byte identifier length is refused with reason 1 and leaves the store not ready; the
        // 8-byte write then makes it ready.
        assertEquals(1, assertThrows(CodedException.class, () -> store.writeBlock(id, (short) 0, (byte) 4)).getReason());
        assertFalse(store.isReady());
        store.writeBlock(id, (short) 0, (byte) 8);
        assertTrue(store.isReady());
        // buildResponse returns the same store each time for a DataBlock carrying the stored
        // identifier, and null for a different identifier.
        assertSame(store, store.buildResponse(new DataBlock(id, (short) 0, (byte) 8), (byte) 0));
        assertSame(store, store.buildResponse(new DataBlock(id, (short) 0, (byte) 8), (byte) 0));
        assertNull(store.buildResponse(new DataBlock(bytes(8, 4), (short) 0, (byte) 8), (byte) 0));
        // rejectInput is static on BasePageStore and refuses this input with
        // SW_FUNC_NOT_SUPPORTED.
        assertEquals(StatusCodes.SW_FUNC_NOT_SUPPORTED, assertThrows(TlvErrorSignal.class,
                () -> BasePageStore.rejectInput(id, (short) 0, (byte) 8)).getReason());
    }

    @Test
    public void messageBufferAcceptsSecretAndCountsTries() {
        // Built with 2 and 4; after flush, two wrong attempts leave no try for the right secret.
        MessageBuffer buffer = new MessageBuffer((byte) 2, (byte) 4);
        buffer.append(new byte[] {1, 2, 3, 4}, (short) 0, (byte) 4);
        // A wrong last byte fails and counts one; the right secret then succeeds, finishes the
        // buffer and still counts, making 2.
        assertFalse(buffer.accept(new byte[] {1, 2, 3, 5}, (short) 0, (byte) 4));
        assertEquals(1, buffer.getCounter());
        assertTrue(buffer.accept(new byte[] {1, 2, 3, 4}, (short) 0, (byte) 4));
        assertTrue(buffer.isFinished());
        assertEquals(2, buffer.getCounter());
        // flush clears the finished flag; two failures then use up the tries, so even the correct
        // secret is refused.
        buffer.flush();
        assertFalse(buffer.isFinished());
        buffer.accept(new byte[] {1, 2, 3, 5}, (short) 0, (byte) 4);
        buffer.accept(new byte[] {1, 2, 3, 5}, (short) 0, (byte) 4);
        assertFalse("tries spent", buffer.accept(new byte[] {1, 2, 3, 4}, (short) 0, (byte) 4));
    }

    @Test
    public void messageBufferRejectsTooLongSecret() {
        // Built with 1 and 2; a 3-byte secret is refused with reason 1.
        MessageBuffer buffer = new MessageBuffer((byte) 1, (byte) 2);
        try {
            buffer.append(new byte[3], (short) 0, (byte) 3);
            fail();
        } catch (CodedException e) {
            assertEquals(1, e.getReason());
        }
    }
}
