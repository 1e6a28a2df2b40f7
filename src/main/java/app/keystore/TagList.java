/*
 * Holds an ordered list of tagged fields, built directly or parsed from bytes, and encodes them
 * back. parse reads SEOS objects until the stream returns null and keeps only those whose one-byte
 * tag matches a TagType. Encoding writes each tag's encode() output in list order, optionally
 * leaving out MAC tags. Lookup and toString walk the same list.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TagList {

    private final List<Tag> tags = new ArrayList<>();

    /**
     * Copies the elements into the list this object owns, so later changes to the caller's list
     * are not seen; the Tag objects themselves are shared.
     */
    public TagList(List<Tag> tags) {
        this.tags.addAll(tags);
    }

    public TagList(Tag ... tags) {
        this(Arrays.asList(tags));
    }

    public void addTag(Tag tag) {
        tags.add(tag);
    }

    public static TagList parse(byte[] data) {
        return new TagList(parseTags(data));
    }

    /**
     * Returns the first tag of the type in list order, or null when none matches; later duplicates
     * are not reachable here.
     */
    public Tag findTag(TagType type) {
        for (Tag tag : tags) {
            if (tag.getType() == type) {
                return tag;
            }
        }

        return null;
    }

    public byte[] toBytes() {
        FluentOutputStream fos = new FluentOutputStream();
        for (Tag tag : tags) {
            fos.write(tag.encode());
        }

        return fos.toByteArray();
    }

    /**
     * Same as toBytes except that every MAC tag is skipped, wherever it sits in the list.
     */
    public byte[] toBytesWithoutMac() {
        FluentOutputStream fos = new FluentOutputStream();
        for (Tag tag : tags) {
            if (tag.getType() != TagType.MAC) {
                fos.write(tag.encode());
            }
        }
        return fos.toByteArray();
    }

    private static List<Tag> parseTags(byte[] data) {
        List<Tag> tags = new ArrayList<>();

        SeosInputStream sis = new SeosInputStream(data);

        try {
            SeosObject so = sis.readObject();
            // readObject returning null ends the loop; an IOException instead aborts the whole
            // parse, with the input shown in hex in the message.
            while (so != null) {
                addParsedTag(tags, so);
                so = sis.readObject();
            }
        } catch (IOException e) {
            throw new SeosException("Failed to read tag list from stream, data: " + HexUtils.toHex(data), e);
        }

        return tags;
    }

    private static void addParsedTag(List<Tag> tags, SeosObject so) {
        try {
            // The cast keeps only the low 8 bits of the tag number, so a tag 0x8E becomes MAC. A
            // code with no TagType makes fromCode throw, and that tag is dropped while parsing
            // goes on.
            tags.add(new Tag(TagType.fromCode((byte) (so.seosTag().tag())), so.seosData()));
        } catch (EnumConstantNotPresentException ignored) {
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        // Separators are written only between entries, so two tags give {a, b} and an empty list
        // gives {}.
        for (Iterator<Tag> it = tags.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append('}');

        return sb.toString();
    }

    public enum TagType {
        CRYPTOGRAM((byte) 0x85),
        LENGTH_EXPECTED((byte) 0x97),
        MAC((byte)0x8E),
        STATUS_WORD((byte) 0x99),
        ALGORITHM_INFO((byte)0xCD);

        private final byte code;

        TagType(byte code) {
            this.code = code;
        }

        public final byte getCode() {
            return code;
        }

        /**
         * Linear scan over the five constants; an unknown code throws
         * EnumConstantNotPresentException naming the code in hex.
         */
        public static TagType fromCode(byte code) {
            for (TagType tagType : TagType.values()) {
                if (tagType.code == code) {
                    return tagType;
                }
            }

            throw new EnumConstantNotPresentException(TagType.class, HexUtils.toHex(code));
        }
    }
}
