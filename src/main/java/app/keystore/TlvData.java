/*
 * Turns a byte run into a tag-to-value map through SeosInputStream and answers lookups by tag.
 * parse() fills the map from bytes, while the public constructor holds one given pair.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A run of BER-TLV objects, looked up by tag. Objects inside constructed tags (such as the 7C
 * authentication template) are read too; the first object with a tag wins.
 */
public class TlvData {

    public static final SeosTag TAG_PRIMARY = new SeosTag(0x80);
    public static final SeosTag TAG_SECONDARY = new SeosTag(0x81);
    public static final SeosTag RESPONSE_TAG = new SeosTag(0x82);

    private final Map<SeosTag, byte[]> values = new LinkedHashMap<>();

    public TlvData(SeosTag tag, byte[] value) {
        values.put(tag, value);
    }

    private TlvData() {
    }

    public static TlvData parse(byte[] data) {
        TlvData tlv = new TlvData();
        tlv.read(data);
        return tlv;
    }

    private void read(byte[] data) {
        SeosInputStream in = new SeosInputStream(data);
        try {
            // Reads until readObject returns null. A constructed object's value is stored under
            // its own tag before it is parsed for nested tags, so the outer value is kept whole.
            for (SeosObject o = in.readObject(); o != null; o = in.readObject()) {
                values.putIfAbsent(o.seosTag(), o.seosData());
                if (o.seosTag().isConstructed()) {
                    read(o.seosData());
                }
            }
        } catch (IOException e) {
            // A malformed stream ends the parse with an unchecked SeosException, and parse returns
            // no partial result.
            throw new SeosException("Invalid TLV data", e);
        }
    }

    public boolean hasTag(SeosTag tag) {
        return values.containsKey(tag);
    }

    /**
     * Returns null for an absent tag; use hasTag when that must be told apart.
     */
    public byte[] tagValue(SeosTag tag) {
        return values.get(tag);
    }
}
