/* Stand-in for the SDK's SeosConstants, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.util;

public final class SeosConstants {

    // Placeholder AID from the unregistered proprietary range (RID starting with F): the real applet AID is not known here.
    private static final byte[] APPLET_AID = {(byte) 0xF0, 0x4B, 0x45, 0x59, 0x53, 0x54, 0x4F, 0x52, 0x45};

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return APPLET_AID.clone();
    }
}
