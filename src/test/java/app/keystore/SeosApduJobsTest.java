/*
 * Covers SeosApduDescriber, which turns command and response bytes into short text and reports bad
 * input inside that text, ChainSplitter, which cuts payloads into frames counting down to the
 * last, TlvInputStream reading length-prefixed records into ChannelState, and TagList parsing.
 * Inputs are written as hex and turned into bytes with hex().
 */
package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** APDU describing, chaining, TLV records and secure-messaging tag lists. */
public class SeosApduJobsTest {

    /**
     * Hex to bytes, so each test can write APDUs and records as strings.
     */
    private static byte[] hex(String s) {
        return HexUtils.toBytes(s);
    }

    @Test
    public void describesSelectOfTheAppletByItsAid() {
        String aid = HexUtils.toHex(SeosConstants.getSeosAppletAid());
        // Lc is the AID length in bytes, two hex digits per byte, written as two uppercase hex
        // digits.
        String lc = String.format("%02X", aid.length() / 2);
        // A select by AID is described as the AID hex alone.
        assertEquals(aid, SeosApduDescriber.describeCommandBytes(hex("00A40400" + lc + aid + "00")));
        // Chained secure-messaging class bits still match the plain select.
        assertEquals(aid, SeosApduDescriber.describeCommandBytes(hex("1CA40400" + lc + aid + "00")));
    }

    @Test
    public void describesCommandsByHeaderDataAndFallbacks() {
        // Select ADF lists the OIDs it names.
        assertEquals("1.3.6.1.4.1", SeosApduDescriber.describeCommandBytes(hex("80A5040107" + "06052B06010401" + "00")));
        // Get data shows the requested tags after the 5C tag list header, or after the 4D byte.
        assertEquals("3FFF", SeosApduDescriber.describeCommandBytes(hex("00CB3FFF045C023FFF00")));
        assertEquals("0102", SeosApduDescriber.describeCommandBytes(hex("00CB3FFF034D010200")));
        // A known class/instruction/P1 with another P2 is still that command (list ADF).
        assertEquals("", SeosApduDescriber.describeCommandBytes(hex("80A6000300")));
        // Activate is matched on the full header only; other P2 values fall through to the raw hex.
        assertEquals("", SeosApduDescriber.describeCommandBytes(hex("80440100")));
        // With P2 02, or an instruction such as B0 that is not matched, the command comes back as
        // its full hex.
        assertEquals("80440102", SeosApduDescriber.describeCommandBytes(hex("80440102")));
        assertEquals("00B0000010", SeosApduDescriber.describeCommandBytes(hex("00B0000010")));
    }

    @Test
    public void describeReportsUnreadableInputInsteadOfThrowing() {
        // Two bytes are too short for a header; the result names the exception and ends with the
        // input hex instead of throwing.
        String bad = SeosApduDescriber.describeCommandBytes(hex("0102"));
        assertTrue(bad, bad.contains("IllegalArgumentException") && bad.endsWith("0102"));
        // A general authenticate whose key is too short to abbreviate falls back to the raw command.
        String shortKey = SeosApduDescriber.describeCommandBytes(hex("00870101067C0480020102"));
        assertTrue(shortKey, shortKey.contains("StringIndexOutOfBoundsException") && shortKey.endsWith("00870101067C0480020102"));
        // A one-byte response cannot hold a status word and is reported the same way.
        assertTrue(SeosApduDescriber.describeResponseBytes(hex("90")).contains("IllegalArgumentException"));
    }

    @Test
    public void describesResponsesByStatusWord() {
        assertEquals("9000", SeosApduDescriber.describeResponseBytes(hex("9000")));
        // Only the trailing status word is shown; the data before it is dropped.
        assertEquals("6A82", SeosApduDescriber.describeResponseBytes(hex("01026A82")));
    }

    @Test
    public void splitsPayloadIntoChainFramesCountingDown() {
        // With the default chunk each frame carries at most 19 data bytes, so 40 bytes split as 19
        // + 19 + 2; remaining counts frames still to come: 2, 1, then the LAST frame.
        ChainSplitter splitter = new ChainSplitter();
        byte[] payload = new byte[40];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        List<ChainFrame> frames = splitter.splitChain(payload);
        assertEquals(3, frames.size());
        assertEquals(ChainFrame.Kind.FIRST, frames.get(0).getKind());
        assertEquals(2, frames.get(0).getRemaining());
        assertEquals(ChainFrame.Kind.MIDDLE, frames.get(1).getKind());
        assertEquals(1, frames.get(1).getRemaining());
        assertEquals(ChainFrame.Kind.LAST, frames.get(2).getKind());
        assertArrayEquals(Arrays.copyOfRange(payload, 0, 19), frames.get(0).getData());
        assertArrayEquals(Arrays.copyOfRange(payload, 38, 40), frames.get(2).getData());

        // 19 bytes fit one frame, marked SINGLE; at MAX_CHUNK even 512 bytes fit in one.
        assertEquals(ChainFrame.Kind.SINGLE, splitter.splitChain(new byte[19]).get(0).getKind());
        splitter.setChunkSize(ChainSplitter.MAX_CHUNK);
        assertEquals(1, splitter.splitChain(new byte[512]).size());
    }

    @Test
    public void parsesAndWrapsSingleFrames() {
        ChainSplitter splitter = new ChainSplitter();
        // The first byte 0x42 gives the kind and remaining count, here MIDDLE with 2 left; the
        // bytes after it are the data.
        ChainFrame frame = splitter.parseCommand(hex("42AABB"));
        assertEquals(ChainFrame.Kind.MIDDLE, frame.getKind());
        assertEquals(2, frame.getRemaining());
        assertArrayEquals(hex("AABB"), frame.getData());

        // A ChannelState becomes one WHOLE frame of its type byte followed by its data; a state
        // with a type and no data is just the type byte.
        ChainFrame whole = splitter.chainCommand(new ChannelState(ChannelState.TYPE_3, hex("0102"))).get(0);
        assertEquals(ChainFrame.Kind.WHOLE, whole.getKind());
        assertArrayEquals(hex("030102"), whole.getData());
        assertArrayEquals(hex("05"), splitter.chainCommand(new ChannelState(ChannelState.TYPE_5)).get(0).getData());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsChunkSizeBelowTheMinimum() {
        // Chunk sizes below MIN_CHUNK are refused.
        new ChainSplitter().setChunkSize(ChainSplitter.MIN_CHUNK - 1);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsFrameLongerThanTheChunk() {
        // 21 bytes are more than one header byte plus the 19 data bytes a default frame carries.
        new ChainSplitter().parseCommand(new byte[21]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsStateTooLargeForOneFrame() {
        // A type byte plus 20 data bytes does not fit in one frame.
        new ChainSplitter().chainCommand(new ChannelState(ChannelState.TYPE_1, new byte[20]));
    }

    @Test
    public void readsLengthPrefixedRecordsAsChannelStates() {
        // Each record is a length byte counting type and data, then the type: 03 04 AA BB is
        // length 3, type 4, data AABB, and 01 06 is type 6 with no data.
        TlvInputStream in = new TlvInputStream(hex("0304AABB" + "0106"));
        assertEquals(new ChannelState((byte) 4, hex("AABB")), in.readObject());
        // A record of a type alone, last in the stream, is complete.
        ChannelState pending = in.readObject();
        assertEquals(new ChannelState((byte) 6, new byte[0]), pending);
        assertTrue(pending.isPending());
        // End of stream, a length running past the end (05 then one byte) and a length with no
        // type byte all read as null.
        assertNull(in.readObject());
        assertNull("truncated record", new TlvInputStream(hex("0501")).readObject());
        assertNull("length without type", new TlvInputStream(hex("01")).readObject());
    }

    @Test
    public void parsesTagListSkippingUnknownTagsAndStripsTheMac() {
        // Elements 87 (two bytes), 85 cryptogram 010203, 99 status word 9000 and 8E eight-byte
        // MAC; 87 is not kept, so LENGTH_EXPECTED is absent and both byte forms start at 85.
        TagList list = TagList.parse(hex("8702AABB" + "8503010203" + "99029000" + "8E081122334455667788"));
        assertNull(list.findTag(TagList.TagType.LENGTH_EXPECTED));
        assertEquals(TagList.TagType.CRYPTOGRAM, list.findTag(TagList.TagType.CRYPTOGRAM).getType());
        // toBytesWithoutMac drops only the 8E element; toBytes and toString keep the others in
        // input order.
        assertArrayEquals(hex("8503010203" + "99029000"), list.toBytesWithoutMac());
        assertArrayEquals(hex("8503010203" + "99029000" + "8E081122334455667788"), list.toBytes());
        assertEquals("{CRYPTOGRAM=010203, STATUS_WORD=9000, MAC=1122334455667788}", list.toString());
    }

    @Test(expected = SeosException.class)
    public void rejectsTruncatedTagList() {
        // Tag 85 declares 5 value bytes but only 3 follow.
        TagList.parse(hex("8505010203"));
    }
}
