/* Stand-in for the SDK's MobileKeysApiErrorCode, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

public enum MobileKeysApiErrorCode {
    INTERNAL_ERROR
}
