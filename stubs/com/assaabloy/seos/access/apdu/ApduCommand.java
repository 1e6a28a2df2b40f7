/* Stand-in for the SDK's ApduCommand, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Arrays;

/** An ISO 7816-4 command APDU: a four-byte header, optional data and an optional expected length. */
public class ApduCommand {

    private static final int CLA_CHAINING = 0x10;
    private static final int CLA_SECURE_MESSAGING = 0x0C;

    private final byte[] header;
    private final byte[] data;
    private final Integer le;

    public ApduCommand(byte[] header, byte[] data, Integer le) {
        this.header = header.clone();
        this.data = data == null ? new byte[0] : data.clone();
        this.le = le;
    }

    /** Reads a short-length command: header, then Lc and data, then Le, each where present. */
    public static ApduCommand parse(byte[] bytes) {
        if (bytes.length < 4) {
            throw new IllegalArgumentException("APDU shorter than its header: " + bytes.length);
        }
        byte[] header = Arrays.copyOf(bytes, 4);
        if (bytes.length == 4) {
            return new ApduCommand(header, null, null);
        }
        if (bytes.length == 5) {
            return new ApduCommand(header, null, lengthOf(bytes[4]));
        }
        int lc = bytes[4] & 0xFF;
        if (bytes.length != 5 + lc && bytes.length != 6 + lc) {
            throw new IllegalArgumentException("APDU length does not match Lc " + lc + ": " + bytes.length);
        }
        byte[] data = Arrays.copyOfRange(bytes, 5, 5 + lc);
        return new ApduCommand(header, data, bytes.length == 6 + lc ? lengthOf(bytes[5 + lc]) : null);
    }

    private static int lengthOf(byte b) {
        return b == 0 ? 256 : b & 0xFF;
    }

    public byte[] getHeader() {
        return header.clone();
    }

    public byte[] getData() {
        return data.clone();
    }

    public Integer getLe() {
        return le;
    }

    public boolean isChained() {
        return (header[0] & CLA_CHAINING) != 0;
    }

    public boolean usesSecureMessaging() {
        return (header[0] & CLA_SECURE_MESSAGING) != 0;
    }

    public boolean isSelectAid() {
        return header[1] == (byte) 0xA4 && header[2] == 0x04;
    }

    /** The same header with the class byte's chaining and secure-messaging bits set as given, and no data. */
    public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
        byte[] copy = header.clone();
        int cla = copy[0] & ~(CLA_CHAINING | CLA_SECURE_MESSAGING);
        if (secureMessaging) {
            cla |= CLA_SECURE_MESSAGING;
        }
        if (chained) {
            cla |= CLA_CHAINING;
        }
        copy[0] = (byte) cla;
        return new ApduCommand(copy, null, le);
    }

    public byte[] toBytes() {
        int size = 4 + (data.length > 0 ? 1 + data.length : 0) + (le != null ? 1 : 0);
        byte[] out = Arrays.copyOf(header, size);
        int pos = 4;
        if (data.length > 0) {
            out[pos++] = (byte) data.length;
            System.arraycopy(data, 0, out, pos, data.length);
            pos += data.length;
        }
        if (le != null) {
            out[pos] = (byte) (le == 256 ? 0 : le);
        }
        return out;
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }
}
