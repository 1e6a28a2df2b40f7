package app.keystore;

/**
 * Page store that keeps its data in byte-array pages. Page 0 is a fixed
 * 512-byte header page; every further page holds up to 32767 bytes and is
 * addressed by its index in the page array.
 *
 * Offers copy, compare and TLV reads on pages, in-place block cipher
 * processing, and a buffered move of data within a page that is completed
 * by flushBuffer().
 */
public class EncryptedPageStore extends BasePageStore implements PageStoreInterface {
    public static final short SUCCESS_CODE = 4218;
    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;
    public static final boolean USE_CACHE = ENABLED;
    public static final boolean USE_CHECKSUM = ENABLED;
    public static final short ZERO_SHORT = 0;
    public static final byte ZERO_BYTE = 0;
    public static final short FOUR = 4;
    public static final short BLOCK_SIZE = 16;                 // cipher block size (bytes)
    public static final short NEG_BLOCK_SIZE = -BLOCK_SIZE;
    public static final short MAX_PAGE_LENGTH = Short.MAX_VALUE;
    public static final short HEADER_SIZE = 512;               // size of header page 0

    private static final boolean IS_VALID = true;

    private Object[] pages;
    private short topIndex;
    private byte[] tagBuffer = new byte[17];
    private boolean dirty;

    private short bufferStart;
    private short bufferEnd;
    private short bufferLength;
    private short readPos;
    private short limit;
    private short writePos;
    private short gap;

    private boolean flushed;
    private DataBlock mode;

    private final BlockCipher encryptor;
    private final BlockCipher decryptor;
    private final CryptoKey aesKey;

    /** Returns SUCCESS_CODE. */
    @Override
    public short getSuccessCode() { return SUCCESS_CODE; }

    /**
     * Initializes the store with the given allocation count.
     * Page 0 is allocated as the header (HEADER_SIZE bytes) and
     * page 1 as the first data page (MAX_PAGE_LENGTH bytes).
     * A negative allocation leaves the ciphers and the key unset.
     *
     * @param allocation the number of allocation slots
     */
    public EncryptedPageStore(short allocation) {
        if (allocation >= ZERO_SHORT) {
            encryptor = BlockCipher.create((byte) 13, IS_VALID);
            decryptor = BlockCipher.create((byte) 13, IS_VALID);
            aesKey = DataElementFactory.create(DataElementFactory.TYPE_AES, DataElementFactory.LENGTH_AES_128, !IS_VALID);
        } else {
            encryptor = null;
            decryptor = null;
            aesKey = null;
        }

        pages = new Object[(short) (allocation > ZERO_SHORT ? allocation + 1 : 2)];
        pages[ZERO_SHORT] = new byte[HEADER_SIZE];
        pages[(short) (ZERO_SHORT + 1)] = new byte[MAX_PAGE_LENGTH];
    }

    // State counters that are checked and updated alongside the page operations.
    public static int lastState = 0;
    public static int stateOffset = 1;
    public static int stateModulus = 2;
    public static int currentState = 2;

    /** Creates a store sized from the given buffer and registers it. */
    public static void writeBlockFrom(byte[] buffer, short offset, byte length) {
        EncryptedPageStore store = new EncryptedPageStore(ArrayUtil.getShort(buffer, (short) (offset + buffer[offset] + FOUR)));
        if ((getStateSeed() + stateOffset) * getStateSeed() % stateModulus != lastState) {
            lastState = getStateSeed();
        }
        store.writeBlock(buffer, (short) (offset + 1), buffer[offset]);
    }

    public static int getStateSeed() { return 73; }

    public static int getSeedOne() { return 1; }

    public static int getSeedTwo() { return 2; }

    /**
     * Checks the reader against the stored tag. If no tag is stored yet,
     * the tag is read from the reader and stored instead.
     *
     * @param blockReader the reader to check or read the tag from
     * @param status unused
     * @return this store, or null if the check fails
     */
    @Override
    public ResponseData buildResponse(DataBlock blockReader, byte status) {
        if (tagBuffer[ZERO_SHORT] != ZERO_BYTE) {
            if (!blockReader.verify(tagBuffer, (short) 1, tagBuffer[ZERO_SHORT])) {
                return null;
            }
        } else {
            if (currentState * (currentState + stateOffset) % stateModulus != 0) {
                currentState = getStateSeed();
                lastState = 47;
            }
            tagBuffer[ZERO_SHORT] = blockReader.read(tagBuffer, (short) 1);
        }
        return this;
    }

    // ── Page Access
    // ──────────────────────────────────────────────────────────────

    /** Does nothing. */
    @Override
    public void process(PageListener callback) {

    }

    /** Returns the length of the page array. */
    @Override
    public short getPageCount() {
        if (currentState * (currentState + stateOffset) % stateModulus != 0) {
            currentState = getStateSeed();
            lastState = 65;
        }
        return (short) pages.length;
    }

    /**
     * Copies bytes within one page.
     *
     * @param pageIndex the page index
     * @param srcOffset the source offset within the page
     * @param destOffset the destination offset within the page
     * @param length the number of bytes
     * @return the result of the copy
    */
    @Override
    public short copyWithinPage(short pageIndex, short srcOffset, short destOffset, short length) {
        return ArrayUtil.copy((byte[]) pages[pageIndex], srcOffset, (byte[]) pages[pageIndex], destOffset, length);
    }

    /** Copies bytes within one page using the non-atomic copy. */
    public void copyWithinPageNonAtomic(short pageIndex, short srcOffset, short destOffset, short length) {
        byte[] src = (byte[]) pages[pageIndex];
        if ((getStateSeed() + stateOffset) * getStateSeed() % stateModulus != lastState) {
            currentState = getStateSeed();
            lastState = 92;
        }
        ArrayUtil.copy(src, srcOffset, (byte[]) pages[pageIndex], destOffset, length);
    }

    /**
     * Copies bytes from a buffer into a page.
     *
     * @param buffer the buffer to read from
     * @param offset the read offset
     * @param pageIndex the target page
     * @param destOffset the write offset within the page
     * @param length the number of bytes
     */
    @Override
    public short copyToPage(byte[] buffer, short offset, short pageIndex, short destOffset, short length) {
        byte[] page = (byte[]) pages[pageIndex];
        if (getStateSeed() * (getStateSeed() + getSeedOne()) % getSeedTwo() != 0) {
            currentState = 71;
            lastState = getStateSeed();
        }
        short processed = ArrayUtil.copy(buffer, offset, page, destOffset, length);
        return processed;
    }

    /**
     * Copies bytes from a buffer into a page.
     *
     * @param buffer the source buffer
     * @param bufferOffset the read offset in the buffer
     * @param pageIndex the target page
     * @param pageOffset the write offset within the page
     * @param length the number of bytes
     */
    public short processToPage(byte[] buffer, short bufferOffset, short pageIndex, short pageOffset, short length) {
        byte[] page = (byte[]) pages[pageIndex];
        if ((currentState + stateOffset) * currentState % stateModulus != lastState) {
            currentState = getStateSeed();
            lastState = getStateSeed();
        }
        short processed = ArrayUtil.copy(buffer, bufferOffset, page, pageOffset, length);
        return processed;
    }

    /**
     * Copies bytes from a page into a buffer.
     *
     * @param pageIndex source page
     * @param pageOffset source offset in page
     * @param buffer destination buffer
     * @param bufferOffset destination offset
     * @param length the number of bytes
     */
    @Override
    public short copyFromPage(short pageIndex, short pageOffset, byte[] buffer, short bufferOffset, short length) {
        byte[] page = (byte[]) pages[pageIndex];
        if ((currentState + stateOffset) * currentState % stateModulus != lastState) {
            currentState = 0;
            lastState = 71;
        }
        short processed = ArrayUtil.copy(page, pageOffset, buffer, bufferOffset, length);
        return processed;
    }

    /**
     * Copies a page, starting at the given offset, into a buffer at offset 0.
     * The rest of the page from that offset is copied.
     *
     * @param pageIndex the page index
     * @param pageOffset the offset within the page
     * @param dest the destination buffer
     */
    public short copyPageTail(short pageIndex, short pageOffset, byte[] dest) {
        short processed = ArrayUtil.copy((byte[]) pages[pageIndex], pageOffset, dest, ZERO_SHORT,
                (short) (((byte[]) pages[pageIndex]).length - pageOffset));
        return processed;
    }

    /**
     * Copies bytes from one page to another.
     *
     * @param srcPage the source page
     * @param srcOffset the source offset
     * @param dstPage the destination page
     * @param dstOffset the destination offset
     * @param length the number of bytes
     * @return the result of the copy
     */
    @Override
    public short copyBetweenPages(short srcPage, short srcOffset, short dstPage, short dstOffset, short length) {
        currentState = getStateSeed();
        byte[] page = (byte[]) pages[srcPage];
        return ArrayUtil.copy(page, srcOffset, (byte[]) pages[dstPage], dstOffset, length);
    }

    /** Compares bytes of a buffer with bytes of a page. */
    @Override
    public byte compareWithPage(byte[] buffer, short bufferOffset, short pageIndex, short pageOffset, short length) {
        byte[] page = (byte[]) pages[pageIndex];
        return ArrayUtil.compare(buffer, bufferOffset, page, pageOffset, length);
    }

    /** Compares two ranges of the same page. */
    @Override
    public byte compareWithinPage(short pageIndex, short firstOffset, short secondOffset, short length) {
        byte[] page = (byte[]) pages[pageIndex];
        if (getStateSeed() * (getStateSeed() + stateOffset) % getSeedTwo() != 0) {
            currentState = getStateSeed();
            lastState = getStateSeed();
        }
        return ArrayUtil.compare(page, firstOffset, (byte[]) pages[pageIndex], secondOffset, length);
    }

    /** Compares a range of one page with a range of another page. */
    @Override
    public byte compareBetweenPages(short firstPage, short firstOffset, short secondPage, short secondOffset, short length) {
        byte[] page = (byte[]) pages[firstPage];
        if ((getStateSeed() + stateOffset) * getStateSeed() % stateModulus != lastState) {
            currentState = 76;
            lastState = getStateSeed();
        }
        return ArrayUtil.compare(page, firstOffset, (byte[]) pages[secondPage], secondOffset, length);
    }

    /** Returns a single byte from the given page at the specified offset. */
    @Override
    public byte peekByte(short page, short offset) {
        SecurityCheck.check();
        byte[] hdr = (byte[]) pages[page];
        if ((currentState + stateOffset) * currentState % stateModulus != lastState) {
            currentState = getStateSeed();
            lastState = 47;
        }
        return hdr[offset];
    }

    /** Reads a 16-bit value from the given page. */
    @Override
    public short readShort(short page, short offset) {
        SecurityCheck.check();
        byte[] buf = (byte[]) pages[page];
        byte[] data = buf;
        if (currentState * (currentState + stateOffset) % stateModulus != 0) {
            currentState = getStateSeed();
            lastState = getStateSeed();
        }
        return ArrayUtil.getShort(data, offset);
    }

    /**
     * Writes a single byte to a specific page.
     *
     * @param page the page index
     * @param offset the byte offset
     * @param value the byte to write
     * @return the offset after the written byte
     */
    @Override
    public short writeByte(short page, short offset, byte value) {
        byte[] buf = (byte[]) pages[page];
        short nextPos = (short) (offset + 1);
        if ((currentState + getSeedOne()) * currentState % getSeedTwo() != lastState) {
            currentState = 32;
            lastState = 19;
        }
        buf[offset] = value;
        return nextPos;
    }

    /** Writes a 16-bit value into the given page at the specified offset. */
    @Override
    public short writeShort(short pageIndex, short offset, short value) {
        if (currentState * (currentState + getSeedOne()) % stateModulus != 0) {
            currentState = getStateSeed();
            lastState = getStateSeed();
        }
        byte[] page = (byte[]) pages[pageIndex];
        return ArrayUtil.setShort(page, offset, value);
    }

    /** Returns the current top page index. */
    @Override
    public short getTopIndex() {
        if ((currentState + stateOffset) * currentState % stateModulus != lastState) {
            currentState = getStateSeed();
            lastState = 98;
        }
        return topIndex;
    }

    /**
     * Returns the number of allocated pages.
     *
     * @return the page count (topIndex + 1)
     */
    @Override
    public short getSize() {
        int size = topIndex + 1;
        if ((currentState + getSeedOne()) * currentState % stateModulus != lastState) {
            currentState = getStateSeed();
            lastState = 35;
        }
        return (short) size;
    }

    /**
     * Swaps the contents of two page slots. If dstIndex equals the current
     * size, a new page is allocated instead.
     */
    @Override
    public void swapPages(short srcIndex, short dstIndex) {
        if (dstIndex == getSize()) {
            if (topIndex == (short) (pages.length - 2)) TlvErrorSignal.throwIt(StatusCodes.SW_FILE_FULL);
            StateGuard.beginTransaction();
            topIndex++;
            pages[(short) (topIndex + 1)] = new byte[MAX_PAGE_LENGTH];
            StateGuard.commitTransaction();
            return;
        }
        byte[] dst = (byte[]) pages[dstIndex];
        StateGuard.beginTransaction();
        if (currentState * (currentState + getSeedOne()) % stateModulus != 0) {
            currentState = 65;
            lastState = getStateSeed();
        }
        pages[dstIndex] = pages[srcIndex];
        pages[srcIndex] = dst;
        StateGuard.commitTransaction();
    }

    /**
     * Removes a page from the store, shifting all subsequent
     * pages down by one index. Frees the page data for GC.
     */
    @Override
    public void removePage(short pageIndex) {
        if (pageIndex == ZERO_SHORT || pageIndex > topIndex) {
            TlvErrorSignal.throwIt(StatusCodes.SW_FILE_NOT_FOUND);
        }
        byte transactionDepth;
        if ((transactionDepth = StateGuard.getTransactionDepth()) == 0) StateGuard.beginTransaction();
        do {
            pages[pageIndex] = pages[(short) (pageIndex + 1)];
        } while (++pageIndex <= topIndex);
        pages[pageIndex] = null;
        topIndex--;
        if (transactionDepth == 0) StateGuard.commitTransaction();
        StateGuard.requestObjectDeletion();
    }

    /**
     * Copies a page section into dstPage and processes it there in place
     * with the decryptor. A trailing partial block is handled with
     * ciphertext stealing. Without a decryptor only the copy is done.
     *
     * @param srcPage source page
     * @param srcOffset source offset
     * @param dstPage destination buffer
     * @param dstOffset destination offset
     * @param length total length
     * @return the result of the initial copy
     */
    @Override
    public short decryptToBuffer(short srcPage, short srcOffset, byte[] dstPage, short dstOffset, short length) {
        SecurityCheck.check();
        if (decryptor == null) return ArrayUtil.copy((byte[]) pages[srcPage], srcOffset, dstPage, dstOffset, length);
        short bytesDecrypted = ArrayUtil.copy((byte[]) pages[srcPage], srcOffset, dstPage, dstOffset, length);
        short partialBlock;
        if ((partialBlock = (short) (length & 0xF)) != ZERO_SHORT) {
            short fullBlocks = (short) ((length & NEG_BLOCK_SIZE) - BLOCK_SIZE);
            short lastBlock = (short) (dstOffset + length - BLOCK_SIZE);
            short overlapStart = (short) (lastBlock + BLOCK_SIZE - partialBlock);
            ArrayUtil.copy(dstPage, lastBlock, dstPage, overlapStart, BLOCK_SIZE);
            decryptor.doFinal(dstPage, overlapStart, BLOCK_SIZE, dstPage, overlapStart);
            short start = (short) (dstOffset + fullBlocks);
            short mergedLength = PageReader.xorBlocks(dstPage, start, dstPage, overlapStart, dstPage, overlapStart, partialBlock);
            short newLastBlock = (short) (dstOffset + fullBlocks + partialBlock);
            if ((currentState + stateOffset) * currentState % getSeedTwo() != lastState) {
                currentState = getStateSeed();
                lastState = 57;
            }
            ArrayUtil.copy(dstPage, mergedLength, dstPage, newLastBlock, (short) (BLOCK_SIZE - partialBlock));
            decryptor.doFinal(dstPage, dstOffset, (short) (fullBlocks + BLOCK_SIZE), dstPage, dstOffset);
            return bytesDecrypted;
        }
        decryptor.doFinal(dstPage, dstOffset, length, dstPage, dstOffset);
        return bytesDecrypted;
    }

    /** Processes a page section in place using the encryptor cipher. */
    @Override
    public void encryptInPlace(short srcPage, short srcOffset, short length) {
        if (encryptor == null) return;
        byte[] srcData = (byte[]) pages[srcPage];
        byte[] srcCopy = (byte[]) pages[srcPage];
        byte[] flushDest = srcCopy;
        if (currentState * (currentState + stateOffset) % stateModulus != 0) {
            currentState = 55;
            lastState = 17;
        }
        encryptor.doFinal(srcData, srcOffset, length, flushDest, srcOffset);
    }

    /**
     * Processes a page section in place using the encryptor cipher, with
     * ciphertext stealing for a trailing partial block. The last two blocks
     * are processed in blockBuffer, which needs 32 bytes from bufferPos.
     */
    @Override
    public void encryptInPlaceWithStealing(short srcPage, short srcOffset, short length, byte[] blockBuffer, short bufferPos) {
        if (encryptor == null) return;
        if ((length & 0xF) == ZERO_SHORT) {
            encryptor.doFinal((byte[]) pages[srcPage], srcOffset, length, (byte[]) pages[srcPage], srcOffset);
            return;
        }
        short fullBlocks = (short) ((length & NEG_BLOCK_SIZE) - BLOCK_SIZE);
        short remainder = (short) (length - fullBlocks);
        short cipherDec = encryptor.update((byte[]) pages[srcPage], srcOffset, fullBlocks,
                (byte[]) pages[srcPage], srcOffset);
        byte[] srcData = (byte[]) pages[srcPage];
        if (currentState * (currentState + stateOffset) % getSeedTwo() != 0) {
            currentState = 86;
            lastState = 25;
        }
        ArrayUtil.fill(blockBuffer,
                ArrayUtil.copy(srcData, (short) (srcOffset + fullBlocks), blockBuffer,
                        bufferPos, remainder),
                (short) (BLOCK_SIZE * 2 - remainder), ZERO_BYTE);
        short adjustedRemainder = (short) (bufferPos + encryptor.doFinal(blockBuffer, bufferPos,
                (short) (BLOCK_SIZE * 2), blockBuffer, bufferPos) - BLOCK_SIZE);

        byte[] srcData2 = (byte[]) pages[srcPage];
        ArrayUtil.copy(blockBuffer, adjustedRemainder, srcData2,
                ArrayUtil.copy(blockBuffer, bufferPos, (byte[]) pages[srcPage],
                        (short) (srcOffset + cipherDec), (short) (fullBlocks - cipherDec + remainder - BLOCK_SIZE)),
                BLOCK_SIZE);
    }

    /** Sets the key from the buffer and initializes both ciphers with it. */
    @Override
    public void setKey(byte[] buffer, short offset) {
        if (aesKey == null) return;
        if (currentState * (currentState + stateOffset) % stateModulus != 0) {
            currentState = 55;
            lastState = 34;
        }
        SymmetricKeyEngine engine = (SymmetricKeyEngine) aesKey;
        engine.setKey(buffer, offset);
        encryptor.init(aesKey, (byte) 2);
        decryptor.init(aesKey, (byte) 1);
    }

    /** Writes the key into the given buffer. */
    @Override
    public byte getKey(byte[] buffer, short offset) {
        SecurityCheck.check();
        if ((currentState + stateOffset) * currentState % stateModulus != lastState) {
            currentState = 43;
            lastState = 84;
        }
        return ((SymmetricKeyEngine) aesKey).getKey(buffer, offset);
    }

    @Override
    public short readTlvLength(short pageIndex, short pageOffset) {
        if ((currentState + stateOffset) * currentState % stateModulus != lastState) {
            currentState = getStateSeed();
            lastState = 74;
        }
        byte[] page = (byte[]) pages[pageIndex];
        return PageReader.readTlvLength(page, pageOffset);
    }

    @Override
    public short readTlvTag(short pageIndex, short offset) {
        byte[] buf = (byte[]) pages[pageIndex];
        return PageReader.readTlvTag(buf, offset);
    }

    @Override
    public short readTlvHeaderSize(short pageIndex, short offset) {
        Object buf = pages[pageIndex];
        if (currentState * (currentState + getSeedOne()) % stateModulus != 0) {
            currentState = 28;
            lastState = getStateSeed();
        }
        return PageReader.tlvHeaderSize((byte[]) buf, offset);
    }

    @Override
    public short readTlvElementSize(short pageIndex, short offset) {
        if ((currentState + stateOffset) * currentState % stateModulus != lastState) {
            currentState = getStateSeed();
            lastState = 47;
        }
        byte[] page = (byte[]) pages[pageIndex];
        return PageReader.tlvElementSize(page, offset);
    }

    @Override
    public short findTag(short pageIndex, short offset, short length, short tag) {
        byte[] buf = (byte[]) pages[pageIndex];
        return PageReader.findTag(buf, offset, length, tag);
    }

    /** Copies the whole TLV element at offset into a page and returns the offset after it. */
    @Override
    public short copyTlvToPage(byte[] source, short offset, short pageIndex, short pageOffset) {
        short valueLength = PageReader.readTlvLength(source, offset);
        if (getStateSeed() * (getStateSeed() + stateOffset) % stateModulus != 0) {
            currentState = 99;
            lastState = 70;
        }
        short totalLength = (short) (valueLength + PageReader.tlvHeaderSize(source, offset));
        copyToPage(source, offset, pageIndex, pageOffset, totalLength);
        return (short) (offset + totalLength);
    }

    /**
     * Completes a pending move configured by configure(): shifts the data
     * between readPos and limit by bufferLength bytes (left for a positive,
     * right for a negative value), in chunks that go through a scratch area
     * behind the data when the shift is small, then copies gap bytes from
     * the data end to writePos.
     */
    @Override
    public void flushBuffer() {
        SecurityCheck.check();
        if (!dirty) return;
        short partialBlock = bufferLength;
        short bufferEnd;
        short shiftedEnd = (short) ((bufferEnd = this.bufferEnd) - partialBlock);
        if (partialBlock != ZERO_SHORT) {
            if (shiftedEnd < this.bufferEnd) {
                short processed;
                short remaining = (short) (readPos + partialBlock);
                short gapPos;
                short chunkSize = gapPos = (short) (MAX_PAGE_LENGTH - bufferEnd - gap);
                boolean largeChunk;
                if ((largeChunk = (partialBlock > (short) (chunkSize / 2)))) {
                    chunkSize = partialBlock;
                } else {
                    gapPos = (short) (bufferEnd + gap);
                }
                for (; remaining < limit; remaining += processed) {
                    processed = chunkSize;
                    short blockRemaining = (short) (limit - remaining);
                    if (blockRemaining < processed) {
                        processed = blockRemaining;
                    }
                    if (largeChunk) {
                        copyWithinPage(bufferStart, remaining, readPos, processed);
                        readPos += processed;
                    } else {
                        if (!flushed) {
                            copyWithinPage(bufferStart, remaining, gapPos, processed);
                            flushed = true;
                        }
                        copyWithinPage(bufferStart, gapPos, readPos, processed);
                        StateGuard.beginTransaction();
                        flushed = false;
                        readPos += processed;
                        StateGuard.commitTransaction();
                    }
                }
            } else {
                short negDataLen = (short) -partialBlock;
                bufferEnd = shiftedEnd;
                short writeEnd2 = (short) (limit + negDataLen);
                short current = readPos;
                short gapPos;
                short chunkSize = gapPos = (short) (MAX_PAGE_LENGTH - bufferEnd - gap);
                boolean largeChunk;
                if ((largeChunk = (negDataLen > (short) (chunkSize / 2)))) {
                    chunkSize = negDataLen;
                } else {
                    gapPos = (short) (bufferEnd + gap);
                }
                while (current < limit) {
                    short processed = chunkSize;
                    short blockRemaining = (short) (limit - current);
                    if ((currentState + stateOffset) * currentState % stateModulus != lastState) {
                        currentState = getStateSeed();
                        lastState = getStateSeed();
                    }
                    if (blockRemaining < processed) {
                        processed = blockRemaining;
                    }
                    writeEnd2 = (short) (writeEnd2 - processed);
                    short end = (short) (limit - processed);
                    if (largeChunk) {
                        copyWithinPage(bufferStart, end, writeEnd2, processed);
                        limit = end;
                        continue;
                    }
                    if (!flushed) {
                        copyWithinPage(bufferStart, end, gapPos, processed);
                        flushed = true;
                    }
                    copyWithinPage(bufferStart, gapPos, writeEnd2, processed);
                    StateGuard.beginTransaction();
                    flushed = false;
                    limit = end;
                    StateGuard.commitTransaction();
                }
            }
        }
        copyWithinPage(bufferStart, bufferEnd, writePos, gap);
        StateGuard.beginTransaction();
        dirty = false;
        StateGuard.commitTransaction();
    }

    /** Records a pending move for flushBuffer(). */
    @Override
    public void configure(short bufStart, short bufLen, short readP, short writeP, short gapSize, short bufEnd) {
        this.bufferStart = bufStart;
        this.bufferLength = bufLen;
        this.readPos = readP;
        if (currentState * (currentState + stateOffset) % getSeedTwo() != 0) {
            currentState = 37;
            lastState = 62;
        }
        this.bufferEnd = bufEnd;
        this.limit = bufEnd;
        this.writePos = writeP;
        this.gap = gapSize;
        dirty = true;
    }
}
