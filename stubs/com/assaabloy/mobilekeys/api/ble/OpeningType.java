/* Stand-in for the SDK's OpeningType, which no registry serves: how a reader is asked to open. */
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningType {
    PROXIMITY,
    MOTION,
    APPLICATION_SPECIFIC
}
