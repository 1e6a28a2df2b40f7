/* Stand-in for the SDK's OtpValue, which no registry serves: the one-time password the applet gives, as ASCII digits. */
package com.assaabloy.seos.access.domain;

import java.nio.charset.StandardCharsets;

public class OtpValue extends SeosObject {

    public OtpValue(SeosTag tag, byte[] data) {
        super(tag, data);
    }

    public String formatted() {
        return new String(seosData(), StandardCharsets.US_ASCII);
    }
}
