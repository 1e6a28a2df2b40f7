/* Stand-in for the SDK's SeosApduFactory, which no registry serves: only the members this project calls.
   The instruction bytes are this stand-in's own; the describer only needs them to agree with it. */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

/** Builds the credential applet's commands. */
public final class SeosApduFactory {

    private static final int ISO = 0x00;
    private static final int PROPRIETARY = 0x80;

    private SeosApduFactory() {
    }

    private static ApduCommand command(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        return new ApduCommand(new byte[] {(byte) cla, (byte) ins, (byte) p1, (byte) p2}, data, le);
    }

    private static byte[] oids(byte[][] names) {
        FluentOutputStream out = new FluentOutputStream();
        for (byte[] name : names) {
            out.write(new Oid(name).tlvEncode());
        }
        return out.toByteArray();
    }

    public static ApduCommand selectAidCommand(byte[] aid) {
        return command(ISO, 0xA4, 0x04, 0x00, aid, 256);
    }

    public static ApduCommand selectAdfCommand(byte keyId, byte[][] adfNames) {
        return command(PROPRIETARY, 0xA5, 0x04, keyId, oids(adfNames), 256);
    }

    public static ApduCommand listAdfCommand(boolean withPrivacy, boolean withDetails) {
        return command(PROPRIETARY, 0xA6, 0x00, (withPrivacy ? 1 : 0) | (withDetails ? 2 : 0), null, 256);
    }

    public static ApduCommand selectGlobalAdfWithResponseCommand(byte keyId) {
        return command(PROPRIETARY, 0xA5, 0x06, keyId, null, 256);
    }

    public static ApduCommand selectGlobalAdfCommand() {
        return command(PROPRIETARY, 0xA5, 0x07, 0x00, null, null);
    }

    public static ApduCommand getChallengeCommand(byte keyId, byte[] data) {
        return command(ISO, 0x87, 0x00, keyId, data, 256);
    }

    public static ApduCommand generalAuthenticateEcc(byte keyId) {
        return command(ISO, 0x87, 0x01, keyId, null, 256);
    }

    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyId) {
        return command(ISO, 0x87, 0x02, keyId, null, 256);
    }

    public static ApduCommand akeCommand(byte keyId) {
        return command(PROPRIETARY, 0x86, 0x00, keyId, null, 256);
    }

    public static ApduCommand getDataCommand(byte[] tag) {
        return command(ISO, 0xCB, 0x3F, 0xFF, tag, 256);
    }

    public static ApduCommand putDataCommand() {
        return command(ISO, 0xDB, 0x3F, 0xFF, null, null);
    }

    public static ApduCommand amrCommand() {
        return command(PROPRIETARY, 0xA9, 0x00, 0x00, null, null);
    }

    public static ApduCommand removeApplicationCommand(Oid oid) {
        return command(PROPRIETARY, 0xE4, 0x00, 0x00, oid.tlvEncode(), null);
    }

    public static ApduCommand getResponseCommand(StatusWord status) {
        return command(ISO, 0xC0, 0x00, 0x00, null, status.sw2() == 0 ? 256 : status.sw2());
    }

    public static ApduCommand activateAdfCommand(byte[] adf, boolean oneTime) {
        return command(PROPRIETARY, 0x44, 0x00, oneTime ? 1 : 0, adf, null);
    }

    public static ApduCommand activateGlobal() {
        return command(PROPRIETARY, 0x44, 0x01, 0x00, null, null);
    }

    public static ApduCommand activateGlobalOneTime() {
        return command(PROPRIETARY, 0x44, 0x01, 0x01, null, null);
    }

    public static ApduCommand deactivateAdfCommand(byte[] adf, boolean oneTime) {
        return command(PROPRIETARY, 0x04, 0x00, oneTime ? 1 : 0, adf, null);
    }

    public static ApduCommand deactivateGlobalCommand() {
        return command(PROPRIETARY, 0x04, 0x01, 0x00, null, null);
    }

    public static ApduCommand adminSelectAdfCommand(byte[][] adfNames) {
        return command(PROPRIETARY, 0xA5, 0x08, 0x00, oids(adfNames), 256);
    }

    public static ApduCommand clearFileSystemCommand() {
        return command(PROPRIETARY, 0xE6, 0x00, 0x00, null, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] data) {
        return command(PROPRIETARY, 0xE8, 0x00, 0x00, data, null);
    }
}
