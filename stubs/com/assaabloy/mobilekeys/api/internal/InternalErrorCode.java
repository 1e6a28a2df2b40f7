/* Stand-in for the SDK's InternalErrorCode, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.internal;

public enum InternalErrorCode {
    API_SESSION_CLOSED,
    DATA_STORAGE_DECRYPTION_FAILED,
    DATA_STORAGE_ENCRYPTION_FAILED,
    ENDPOINT_ERROR,
    SERVER_COMMUNICATION_FAILED;

    /** Error for a server reply with an unsuccessful HTTP status: a server fault (5xx) or a refused request. */
    public static InternalErrorCode fromStatusCode(int statusCode) {
        return statusCode >= 500 ? SERVER_COMMUNICATION_FAILED : ENDPOINT_ERROR;
    }
}
