/* Stand-in for the SDK's SeosObject, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;

public class SeosObject {

    private final SeosTag tag;
    private final byte[] data;

    public SeosObject(SeosTag tag, byte[] data) {
        this.tag = tag;
        this.data = data.clone();
    }

    public SeosTag seosTag() {
        return tag;
    }

    public byte[] seosData() {
        return data.clone();
    }

    /** Tag, BER length, value. */
    public byte[] tlvEncode() {
        FluentOutputStream out = new FluentOutputStream().write(tag.encode());
        if (data.length < 0x80) {
            out.write((byte) data.length);
        } else {
            out.writeLength(data.length, data.length < 0x100 ? 1 : data.length < 0x10000 ? 2 : 3);
        }
        return out.write(data).toByteArray();
    }
}
