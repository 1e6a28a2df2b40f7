/* Stand-in for the SDK's StatusWord, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.apdu;

public final class StatusWord {

    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A, 0x82);
    public static final StatusWord BYTES_REMAINING = new StatusWord(0x61, 0x00);

    private final int sw1;
    private final int sw2;

    public StatusWord(int sw1, int sw2) {
        this.sw1 = sw1 & 0xFF;
        this.sw2 = sw2 & 0xFF;
    }

    public int sw1() {
        return sw1;
    }

    public int sw2() {
        return sw2;
    }

    /** Whether this is 9000, the command's success. */
    public boolean isSuccess() {
        return sw1 == 0x90 && sw2 == 0x00;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) sw1, (byte) sw2};
    }

    public String toHexString() {
        return String.format("%02X%02X", sw1, sw2);
    }
}
