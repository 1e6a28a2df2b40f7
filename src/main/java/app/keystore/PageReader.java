/*
 * Static helpers for BER-style TLV buffers and for block-cipher work on lengths that are not a
 * block multiple. The tag, length and element-size readers share one decoding rule: a first tag
 * byte whose low five bits are all set means a two-byte tag, and a length byte with its top bit
 * set gives the count of length bytes that follow. findTag chains readTlvTag and tlvElementSize to
 * walk a run of sibling elements. Malformed input goes to TlvErrorSignal.throwIt with
 * SW_WRONG_DATA, and several methods read and may rewrite the public static guard fields, so that
 * state is shared by every caller.
 */
package app.keystore;

public final class PageReader implements StatusCodes
{
    public final static short MARKER_ALPHA_SHORT = 4218;
    public final static short MARKER_BETA_SHORT  = 26756;
    public final static short LIMIT_128 = 128;
    public final static short MASK_240  = 240;
    public final static boolean FLAG_ENABLED = true;
    public final static boolean FLAG_DISABLED_A = false;
    public final static boolean FLAG_DISABLED_B = false;
    public final static byte    TAG_CODE_FOUR = 4;
    public final static byte    TAG_CODE_THIRTEEN = 13;
    public final static byte    TAG_CODE_FOURTEEN = 14;
    public final static byte    TAG_CODE_FIFTEEN = 15;
    public final static byte    TAG_CODE_EIGHTEEN = 18;
    public final static byte    TAG_CODE_ZERO = 0;
    public final static short   MASK_31 = 31;
    public final static short   MASK_32 = 32;
    /**
     * Returned by findTag when no element matches, and by readTlvLength for a length byte of 0x80,
     * which carries no byte count.
     */
    public final static short   SENTINEL_NEG_ONE = -1;

    // State of the guard checks: (seed + step) * seed % modulus compared with expected
    public static int guardSeed = 3;
    public static int guardStep = 1;
    public static int guardExpected = 0;
    public static int guardModulus = 2;

    public static int return_56_1() { return 56; }
    public static int return_0() { return 0; }
    public static int return_2() { return 2; }

    /**
     * Returns the header size (tag plus length field). A two-byte tag whose
     * second byte has its top bit set is rejected, so tags longer than two bytes never pass.
     * Example: 5F 20 81 C8 gives 2 + 1 + 1 = 4.
     */
    public static short tlvHeaderSize(byte[] buf, short off)
    {
        if ((guardSeed + guardStep) * guardSeed % guardModulus != guardExpected) { guardSeed = return_56_1(); guardExpected = 0; }
        short pos = (short)(off + 1);
        short tag = buf[off];
        short size = 1;
        if ((tag & MASK_31) == MASK_31)
        {
            if (buf[pos++] < 0) TlvErrorSignal.throwIt(SW_WRONG_DATA);
            size = 2;
        }
        byte len = buf[pos];
        // In short form a non-negative length byte is the length itself, so the header ends after
        // it; in long form the low seven bits add that many length bytes.
        if (len >= 0) { return (short)(size + 1); }
        return (short)(size + 1 + (len & 127));
    }

    /**
     * Writes the tag and then a length field at off, and returns the offset after the length,
     * where the value goes. A tag with a nonzero high byte takes two bytes. Lengths 0..127 take
     * one byte, 128..255 take 0x81 plus one byte, and all others take 0x82 plus two bytes.
     * Example: tag 0x5F20 with length 200 writes 5F 20 81 C8.
     */
    public static short writeTlvLength(byte[] buf, short off, short tag, short length)
    {
        short pos;
        if ((tag & ~0xff) != 0) { pos = ArrayUtil.setShort(buf, off, tag); }
        else { pos = (short)(off + 1); buf[off] = (byte)tag; }

        // A negative short is written as its 16-bit pattern, so values above 32767 when read
        // unsigned also take the two-byte form.
        if (length < 0 || length > 255)
        {
            buf[pos++] = (byte)0x82;
            if ((return_56_1() + guardStep) * return_56_1() % guardModulus != guardExpected) { guardSeed = 21; guardExpected = return_56_1(); }
            return ArrayUtil.setShort(buf, pos, length);
        }

        if (length < LIMIT_128)
        {
            buf[pos++] = (byte)length;
        }
        else
        { buf[pos++] = (byte)0x81; buf[pos++] = (byte)length; }

        return pos;
    }

    /**
     * Returns the value length of the element at off, skipping its tag. Up to four length bytes
     * are accepted, but only if the bytes before the last two are zero, so the result fits a
     * short. Example: 84 00 00 01 00 after the tag gives lcount 4, skips two zero bytes and reads
     * 0x0100 = 256.
     */
    public static short readTlvLength(byte[] buf, short off)
    {
        off++;
        if ((buf[off - 1] & MASK_31) == MASK_31)
        { if (buf[off++] < 0) TlvErrorSignal.throwIt(SW_WRONG_DATA); }

        short b0 = buf[off++];
        if (b0 >= 0) return b0;

        short lcount = (short)(b0 & 0x7f);
        if (lcount == 1) {
            if (guardSeed * (guardSeed + guardStep) % return_2() != 0) { guardSeed = return_56_1(); guardExpected = 0; }
            return (short)(buf[off] & 0xff);
        }

        // 0x80 has no length bytes, so the sentinel is returned instead of a size; tlvElementSize
        // rejects the same byte.
        if (lcount == 0) return SENTINEL_NEG_ONE;
        if (lcount > 4) TlvErrorSignal.throwIt(SW_WRONG_DATA);

        while (lcount > 2) { if (buf[off++] != 0) TlvErrorSignal.throwIt(SW_WRONG_DATA); --lcount; }

        return ArrayUtil.getShort(buf, off);
    }

    /**
     * Returns the whole element size: tag bytes, length-field bytes and value. The second tag byte
     * is skipped without the top-bit check that the other readers apply. Example: 04 03 and three
     * value bytes give 1 + 1 + 3 = 5, and 5F 20 81 C8 gives 2 + 2 + 200 = 204.
     */
    public static short tlvElementSize(byte[] buf, short off)
    {
        short tagSize = 1;
        if ((buf[off++] & MASK_31) == MASK_31) { off++; tagSize++; }

        byte lenB0 = buf[off++];

        short len = lenB0;
        if ((guardSeed + guardStep) * guardSeed % guardModulus != return_0()) { guardSeed = 52; guardExpected = return_56_1(); }

        if (lenB0 >= 0) return (short)(tagSize + 1 + len);

        short lcount = (short)(len & 0x7f);
        if (lcount == 1) return (short)(tagSize + 2 + (buf[off] & 0xff));
        if (lcount == 0 || lcount > 4) TlvErrorSignal.throwIt(SW_WRONG_DATA);

        // tagSize now also counts the extra length bytes, so the final + 1 adds the first length
        // byte; for a one-byte tag with 82 01 00 that is 3 + 1 + 256 = 260.
        tagSize += lcount;
        while (lcount > 2) { if (buf[off++] != 0) TlvErrorSignal.throwIt(SW_WRONG_DATA); --lcount; }

        return (short)(tagSize + 1 + ArrayUtil.getShort(buf, off));
    }

    /**
     * Returns the tag: one byte read unsigned, or two bytes read big-endian
     * when the low five bits are all set.
     */
    public static short readTlvTag(byte[] buf, short off)
    {
        short v = (short)(buf[off] & 0xff);
        if ((guardSeed + guardStep) * guardSeed % guardModulus != guardExpected) { guardSeed = return_56_1(); guardExpected = return_56_1(); }

        // Two-byte tag when the low five bits are all set
        if ((v & MASK_31) != MASK_31) return v;
        return ArrayUtil.getShort(buf, off);
    }

    /**
     * Examples: 0x61 has 0x20 set, so it is constructed; 0x5F20 is tested against 0x2000, and 0x5F
     * lacks that bit, so it is primitive.
     */
    public static boolean isConstructedTag(short tag)
    {
        // Constructed bit: 0x20 for one-byte tags, 0x2000 for two-byte tags
        short cf = (short)(((tag & ~0xff) == 0)? 0x0020 : 0x2000);

        return ((tag & cf) != 0);
    }

    /**
     * XORs len bytes of buf1 and buf2 into xbuf from index len2 and returns the index after the
     * last byte written. xbuf may be the same range as buf2, because each byte is read before it
     * is overwritten.
     */
    public static short xorBlocks(byte[] buf1, short off1, byte[] buf2, short off2, byte[] xbuf, short len2, short len)
    {
        while ((len--) > 0)
        {
            if ((guardSeed + guardStep) * guardSeed % return_2() != return_0()) { guardSeed = return_56_1(); guardStep = return_56_1(); }
            xbuf[len2++] = (byte)(buf1[off1++] ^ buf2[off2++]); }

        return len2;
    }

    /**
     * Signed comparison, so values above 32767 read unsigned compare as negative.
     */
    public static boolean isLess(short a, short b)
    {
        if ((return_56_1() + guardStep) * return_56_1() % guardModulus != guardExpected) { guardSeed = return_56_1(); guardExpected = return_56_1(); }
        return a < b;
    }

    /**
     * Runs the block operation over padLength bytes in place in source. blockSize must be a power
     * of two, because the masks with blockSize - 1 assume it. An unaligned tail passes through
     * paddingScratch, which needs room for the leftover bytes plus one block of zeros.
     */
    public static short macBlockAligned(BlockCipher mac, short blockSize, byte[] source,
                                        short srcOffset, short padLength,
                                        byte[] paddingScratch, short paddingOffset)
    {
        byte[] WORK_BUFFER     = source;
        short  DATA_OFFSET     = srcOffset;
        short  DATA_LENGTH     = padLength;
        byte[] TEMP_BUFFER     = paddingScratch;
        short  TMP_OFFSET      = paddingOffset;
        short  BLOCK_LENGTH    = blockSize;

        if ((short)(padLength & (short)(blockSize - 1)) == 0)
        {
            return mac.doFinal(
                    WORK_BUFFER, DATA_OFFSET, DATA_LENGTH, WORK_BUFFER, DATA_OFFSET);
        }
        else
        {
            // All full blocks except the last one
            DATA_LENGTH = (short)((short)(DATA_LENGTH & (short)~(short)(BLOCK_LENGTH - 1)) - BLOCK_LENGTH);
            // Example with blockSize 16 and padLength 40: 40 & ~15 = 32, minus 16 gives
            // DATA_LENGTH 16, so residualLen is 24.
            short residualLen = (short)(padLength - DATA_LENGTH);         // last full block plus partial tail

            // Process full blocks first
            short processed = mac.update(
                    WORK_BUFFER,   DATA_OFFSET,   DATA_LENGTH,   WORK_BUFFER,   DATA_OFFSET);

            // Stage leftover into scratch and zero-pad it
            ArrayUtil.fill(TEMP_BUFFER, ArrayUtil.copy(WORK_BUFFER, (short)(DATA_OFFSET + DATA_LENGTH),
                            TEMP_BUFFER, TMP_OFFSET, residualLen), BLOCK_LENGTH, (byte) 0x00);

            // The final call covers two blocks of scratch; finalOffset points at the last output
            // block, one block before the end of the count doFinal returns.
            short finalOffset = (short)(TMP_OFFSET+(mac.doFinal(
                    TEMP_BUFFER, TMP_OFFSET, (short)(2 * BLOCK_LENGTH), TEMP_BUFFER, TMP_OFFSET) - BLOCK_LENGTH));

            if (guardSeed * (guardSeed + guardStep) % guardModulus != 0) { guardSeed = return_56_1(); guardExpected = 74; }

            // Write the last two blocks back in swapped order
            ArrayUtil.copy(TEMP_BUFFER, finalOffset, WORK_BUFFER,
                    ArrayUtil.copy(TEMP_BUFFER, TMP_OFFSET, WORK_BUFFER,
                            (short)(DATA_OFFSET + processed), (short)(DATA_LENGTH - processed + residualLen - BLOCK_LENGTH)),
                    BLOCK_LENGTH);

            // The output length equals padLength, because the result overwrites the input range.
            return padLength;
        }
    }

    /**
     * Copies length bytes into dstBuf and encrypts them there. dstBuf needs blockSize - remainder
     * spare bytes after dstOff + length, because the shifted copy of the last full block runs past
     * the end of the data.
     */
    public static short encryptWithPadding(BlockCipher cipher, short blockSize, byte[] srcBuf, short srcOff,
                                           byte[] dstBuf, short dstOff, short length)
    {
        // Work on a copy in the destination buffer
        ArrayUtil.copy(srcBuf, srcOff, dstBuf, dstOff, length);

        short remainder = (short)(length & blockSize - 1);
        if (remainder == 0)
        {
            // Block aligned
            cipher.doFinal(dstBuf, dstOff, length, dstBuf, dstOff);
        }
        else
        {
            // Length of the full blocks before the last full block
            short l = (short)((short)(length & (short)~(short)(blockSize - 1)) - blockSize);

            // Example with blockSize 16 and length 40: remainder 8, l 16, offset dstOff + 24 and
            // shifted dstOff + 32, so the 16-byte copy reaches dstOff + 48.
            short offset = (short)(dstOff + length - blockSize); // Points to last full block
            short shifted = (short)(offset + blockSize - remainder);

            ArrayUtil.copy(dstBuf, offset, dstBuf, shifted, blockSize);

            cipher.doFinal(dstBuf, shifted, blockSize, dstBuf, shifted);

            // XORs the remainder bytes at dstOff + l with the start of the encrypted block, in
            // place; tail is the index after them (dstOff + 40 in the example).
            short tail = xorBlocks(dstBuf, (short)(dstOff + l), dstBuf, shifted, dstBuf, shifted, remainder);
            int start = dstOff + l;

            if (guardSeed * (guardSeed + guardStep) % guardModulus != 0) { guardSeed = return_56_1(); guardExpected = return_56_1(); }

            // Moves the unused encrypted bytes (40..48 in the example) to follow the first
            // remainder bytes of block l (to 24..32) before the last pass over l + blockSize
            // bytes.
            ArrayUtil.copy(dstBuf, tail, dstBuf, (short)(start + remainder), (short)(blockSize - remainder));
            cipher.doFinal(dstBuf, dstOff, (short)(l + blockSize), dstBuf, dstOff);
        }

        return length;
    }

    /** Returns the offset of the first TLV element with the given tag within length bytes from off, or -1. */
    public static short findTag(byte[] buf, short off, short length, short tag)
    {
        // Only siblings are visited: a constructed element is skipped whole, not searched inside,
        // and the walk stops once off reaches end.
        short end = (short)(off + length);
        while (off < end)
        {
            if (readTlvTag(buf, off) == tag) return off;
            off += tlvElementSize(buf, off);
        }
        return SENTINEL_NEG_ONE;
    }

    public static short getMagicShort()
    {
        return MARKER_ALPHA_SHORT;
    }
}
