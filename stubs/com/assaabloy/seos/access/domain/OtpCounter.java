/* Stand-in for the SDK's OtpCounter, which no registry serves: the applet's one-time password counter, big-endian. */
package com.assaabloy.seos.access.domain;

import java.math.BigInteger;

public class OtpCounter extends SeosObject {

    public OtpCounter(SeosTag tag, byte[] data) {
        super(tag, data);
    }

    public long counter() {
        return new BigInteger(1, seosData()).longValue();
    }
}
