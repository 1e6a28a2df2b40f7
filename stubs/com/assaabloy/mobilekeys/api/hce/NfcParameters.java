/* Stand-in for the SDK's NfcParameters, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.hce;

public class NfcParameters {

    private final boolean attemptNfcWithScreenOff;
    private final long timeout;

    /**
     * @param attemptNfcWithScreenOff whether readers are answered while the screen is off
     * @param timeout milliseconds after which an NFC session is closed, 0 for none
     */
    public NfcParameters(boolean attemptNfcWithScreenOff, long timeout) {
        this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;
        this.timeout = timeout;
    }

    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }

    public long timeout() {
        return timeout;
    }
}
