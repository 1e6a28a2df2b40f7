/* Stand-in for the SDK's MigrationException, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

/** A credential migration that stopped part way. */
public class MigrationException extends RuntimeException {

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
