/*
 * Declares the page operations a store exposes as a ResponseData. They move and compare byte
 * ranges within a page, between pages and against caller buffers, and give access to single bytes
 * and shorts. They also cover the page count, order and removal, encryption in place and
 * decryption into a buffer, setting and reading a key, parsing TLV headers, searching for a tag,
 * and configuring a buffer. Every position is a page index plus an offset, and every index, offset
 * and length is a short.
 */
package app.keystore;

/** The page operations a store offers to the code it is handed to. */
public interface PageStoreInterface extends ResponseData {
    short getSuccessCode();
    short getPageCount();
    short copyWithinPage(short pageIndex, short srcOffset, short destOffset, short length);
    short copyToPage(byte[] buffer, short offset, short pageIndex, short destOffset, short length);
    short copyFromPage(short pageIndex, short pageOffset, byte[] buffer, short bufferOffset, short length);
    short copyBetweenPages(short srcPage, short srcOffset, short dstPage, short dstOffset, short length);
    byte compareWithPage(byte[] buffer, short bufferOffset, short pageIndex, short pageOffset, short length);
    byte compareWithinPage(short pageIndex, short firstOffset, short secondOffset, short length);
    byte compareBetweenPages(short firstPage, short firstOffset, short secondPage, short secondOffset, short length);
    byte peekByte(short page, short offset);
    short readShort(short page, short offset);
    short writeByte(short page, short offset, byte value);
    short writeShort(short pageIndex, short offset, short value);
    short getTopIndex();
    short getSize();
    void swapPages(short srcIndex, short dstIndex);
    void removePage(short pageIndex);
    short decryptToBuffer(short srcPage, short srcOffset, byte[] dstPage, short dstOffset, short length);
    void encryptInPlace(short srcPage, short srcOffset, short length);
    /**
     * Besides the page range, this variant takes a caller's block buffer and a position within it.
     */
    void encryptInPlaceWithStealing(short srcPage, short srcOffset, short length, byte[] blockBuffer, short bufferPos);
    void setKey(byte[] buffer, short offset);
    byte getKey(byte[] buffer, short offset);
    short readTlvLength(short pageIndex, short pageOffset);
    short readTlvTag(short pageIndex, short offset);
    short readTlvHeaderSize(short pageIndex, short offset);
    short readTlvElementSize(short pageIndex, short offset);
    short findTag(short pageIndex, short offset, short length, short tag);
    short copyTlvToPage(byte[] source, short offset, short pageIndex, short pageOffset);
    void flushBuffer();
    /**
     * All six values are set together in one call: buffer start and length, read and write
     * positions, gap size and buffer end.
     */
    void configure(short bufStart, short bufLen, short readP, short writeP, short gapSize, short bufEnd);
}
