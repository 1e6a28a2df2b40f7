/* Stand-in for the SDK's SecureElementListener, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.secureelement;

public interface SecureElementListener {
    void onSecureElementChange();
}
