/* Stand-in for the SDK's SeosException, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.util;

public class SeosException extends RuntimeException {

    public SeosException(String message) {
        super(message);
    }

    public SeosException(String message, Throwable cause) {
        super(message, cause);
    }
}
