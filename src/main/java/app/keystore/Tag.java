/*
 * Pairs a TagList.TagType with raw value bytes and turns them into one SEOS TLV object. The value
 * array is stored as given, and toString shows it in hex after the type.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.HexUtils;

/** One tag of a {@link TagList}: its type and value. */
public class Tag {

    private final TagList.TagType type;
    private final byte[] value;

    public Tag(TagList.TagType type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    public TagList.TagType getType() {
        return type;
    }

    public byte[] encode() {
        // The mask keeps the code's low eight bits as an unsigned number, so a code of (byte) 0x9F
        // gives tag 159 rather than -97.
        return new SeosObject(new SeosTag(type.getCode() & 0xFF), value).tlvEncode();
    }

    @Override
    public String toString() {
        return type + "=" + HexUtils.toHex(value);
    }
}
