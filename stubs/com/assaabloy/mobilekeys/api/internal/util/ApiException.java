/* Stand-in for the SDK's ApiException, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

public class ApiException extends RuntimeException {

    private final InternalErrorCode errorCode;

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        super(errorCode.name(), cause);
        this.errorCode = errorCode;
    }

    public ApiException(InternalErrorCode errorCode) {
        this(errorCode, errorCode.name());
    }

    public ApiException(InternalErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }
}
