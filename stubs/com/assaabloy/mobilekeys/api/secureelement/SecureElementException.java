/* Stand-in for the SDK's SecureElementException, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.secureelement;

/** The secure element answered, but not with what was asked for. */
public class SecureElementException extends RuntimeException {

    public SecureElementException(String message) {
        super(message);
    }
}
