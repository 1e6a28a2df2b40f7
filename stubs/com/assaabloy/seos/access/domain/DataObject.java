/* Stand-in for the SDK's DataObject, which no registry serves: a data object read from the applet. */
package com.assaabloy.seos.access.domain;

public class DataObject extends SeosObject {

    public DataObject(SeosTag tag, byte[] data) {
        super(tag, data);
    }
}
