package app.keystore;

/** The page operations a store offers to the code it is handed to. */
public interface PageStoreInterface extends ResponseData {
    short getSuccessCode();
    short getPageCount();
    short processBlock(short pageIndex, short srcOffset, short destOffset, short length);
    short processFromArray(byte[] buffer, short offset, short pageIndex, short destOffset, short length);
    short processFromPage(short pageIndex, short pageOffset, byte[] buffer, short bufferOffset, short length);
    short readEncryptedPage(short posA, short posB, short posC, short posD, short posE);
    byte readByteFromPage(byte[] buffer, short bufferOffset, short pageIndex, short pageOffset, short length);
    byte getByteFromPage(short pageIndex, short firstOffset, short secondOffset, short length);
    byte readEncryptedByte(short headerOffset, short headerPos, short pageIndex, short outputLength, short cipher);
    byte peekByte(short page, short offset);
    short readShort(short page, short offset);
    short writeByte(short page, short offset, byte value);
    short computeCrc(short pageIndex, short offset, short value);
    short getTopIndex();
    short getSize();
    void swapPages(short srcIndex, short dstIndex);
    void removePage(short pageIndex);
    short encryptWithPadding(short srcPage, short srcOffset, byte[] dstPage, short dstOffset, short length);
    void encryptInPlace(short srcPage, short srcOffset, short length);
    void decryptInPlace(short srcPage, short srcOffset, short length, byte[] blockBuffer, short bufferPos);
    void computeTag(byte[] buffer, short offset);
    byte verifyBlock(byte[] data, short length);
    short readShortFromPage(short pageIndex, short pageOffset);
    short readRange(short data, short length);
    short readTlvLength(short pageIndex, short offset);
    short readTlvLengthValue(short position, short pagePos);
    short computeRange(short data, short pos, short length, short tag);
    short getCheckValue(byte[] source, short offset, short destination, short checkOffset);
    void flushBuffer();
    void configure(short bufStart, short bufLen, short readP, short writeP, short gapSize, short bufEnd);
}
