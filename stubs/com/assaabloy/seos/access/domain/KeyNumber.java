/* Stand-in for the SDK's KeyNumber, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.domain;

public enum KeyNumber {
    KEY_0;

    public byte id() {
        return (byte) ordinal();
    }
}
