/* Stand-in for the SDK's SessionException, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access;

/** A session to the credential applet could not be opened. */
public class SessionException extends Exception {

    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
