/* Stand-in for the SDK's GattErrors, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble.util;

public final class GattErrors {
    private GattErrors() {
    }

    public static String connectionStateToString(int state) {
        switch (state) {
            case 0: return "DISCONNECTED";
            case 1: return "CONNECTING";
            case 2: return "CONNECTED";
            case 3: return "DISCONNECTING";
            default: return "UNKNOWN_STATE(" + state + ")";
        }
    }

    public static String gattConnectionStatusToMessage(int status) {
        switch (status) {
            case 0: return "SUCCESS";
            case 8: return "CONNECTION_TIMEOUT";
            case 19: return "REMOTE_USER_TERMINATED";
            case 22: return "LOCAL_HOST_TERMINATED";
            case 62: return "FAILED_TO_ESTABLISH";
            case 133: return "GATT_ERROR";
            default: return "UNKNOWN_STATUS(" + status + ")";
        }
    }

    public static String gattStatusToMessage(int status) {
        switch (status) {
            case 0: return "GATT_SUCCESS";
            case 2: return "GATT_READ_NOT_PERMITTED";
            case 3: return "GATT_WRITE_NOT_PERMITTED";
            case 5: return "GATT_INSUFFICIENT_AUTHENTICATION";
            case 6: return "GATT_REQUEST_NOT_SUPPORTED";
            case 7: return "GATT_INVALID_OFFSET";
            case 13: return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case 15: return "GATT_INSUFFICIENT_ENCRYPTION";
            case 143: return "GATT_CONNECTION_CONGESTED";
            case 257: return "GATT_FAILURE";
            default: return "UNKNOWN_STATUS(" + status + ")";
        }
    }
}
