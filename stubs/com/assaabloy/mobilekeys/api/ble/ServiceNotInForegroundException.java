/* Stand-in for the SDK's ServiceNotInForegroundException, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble;

public class ServiceNotInForegroundException extends RuntimeException {
    public ServiceNotInForegroundException(String message) {
        super(message);
    }
}
