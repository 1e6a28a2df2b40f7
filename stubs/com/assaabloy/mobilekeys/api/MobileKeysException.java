/* Stand-in for the SDK's MobileKeysException, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** A failure reported to the app, with its error code and, for card errors, the status word. */
public class MobileKeysException extends Exception {

    private final MobileKeysApiErrorCode errorCode;
    private final StatusWord statusWord;

    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause, StatusWord statusWord) {
        super(message, cause);
        this.errorCode = errorCode;
        this.statusWord = statusWord;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }
}
