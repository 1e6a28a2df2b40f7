/* Stand-in for the SDK's Oid, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.domain;

public class Oid extends SeosObject {

    public static final int TAG = 0x06;

    public Oid(byte[] data) {
        super(new SeosTag(TAG), data);
    }
}
