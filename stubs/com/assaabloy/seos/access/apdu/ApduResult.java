/* Stand-in for the SDK's ApduResult, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.apdu;

import java.util.Arrays;

/** A response APDU: its data followed by the two status bytes. */
public class ApduResult {

    private final byte[] data;
    private final StatusWord status;

    public ApduResult(byte[] response) {
        if (response.length < 2) {
            throw new IllegalArgumentException("Response shorter than its status word: " + response.length);
        }
        this.data = Arrays.copyOf(response, response.length - 2);
        this.status = new StatusWord(response[response.length - 2], response[response.length - 1]);
    }

    public StatusWord status() {
        return status;
    }

    public boolean hasData() {
        return data.length > 0;
    }

    public byte[] data() {
        return data.clone();
    }

    public byte[] toBytes() {
        byte[] out = Arrays.copyOf(data, data.length + 2);
        System.arraycopy(status.toBytes(), 0, out, data.length, 2);
        return out;
    }
}
