/* Stand-in for the SDK's SeosObjects, which no registry serves: only the members this project calls.
   The tag numbers are this stand-in's own. */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.function.BiFunction;

/** An object the applet holds: its tag and the type its value is read into. */
public final class SeosObjects {

    public static final SeosObjects ENDPOINT_PARAMETERS = new SeosObjects(0xDF20, EndpointParameters::new);
    public static final SeosObjects OTP_VALUE = new SeosObjects(0xDF30, OtpValue::new);
    public static final SeosObjects OTP_COUNTER_VALUE = new SeosObjects(0xDF31, OtpCounter::new);

    private final SeosTag tag;
    private final BiFunction<SeosTag, byte[], SeosObject> type;

    private SeosObjects(int tag, BiFunction<SeosTag, byte[], SeosObject> type) {
        this.tag = new SeosTag(tag);
        this.type = type;
    }

    public static SeosObjects dataObject(int tag) {
        return new SeosObjects(tag, DataObject::new);
    }

    public SeosTag tag() {
        return tag;
    }

    /** Reads the object from a response holding its TLV encoding. */
    public SeosObject read(byte[] response) {
        try {
            SeosObject object = new SeosInputStream(response).readObject();
            if (object == null || !tag.equals(object.seosTag())) {
                throw new SeosException("Response does not hold object " + Integer.toHexString(tag.tag()));
            }
            return type.apply(tag, object.seosData());
        } catch (IOException e) {
            throw new SeosException("Malformed object " + Integer.toHexString(tag.tag()), e);
        }
    }
}
