/* Stand-in for the SDK's ReaderConnectionInfoType, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** What a status word sent back to a reader tells about the connection. */
public enum ReaderConnectionInfoType {
    SUCCESS,
    MORE_DATA,
    FILE_NOT_FOUND,
    SECURITY_STATUS_NOT_SATISFIED,
    UNKNOWN;

    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        if (statusWord.sw1() == 0x61) {
            return MORE_DATA;
        }
        switch (statusWord.sw1() << 8 | statusWord.sw2()) {
            case 0x9000:
                return SUCCESS;
            case 0x6A82:
                return FILE_NOT_FOUND;
            case 0x6982:
                return SECURITY_STATUS_NOT_SATISFIED;
            default:
                return UNKNOWN;
        }
    }
}
