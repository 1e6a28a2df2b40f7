/* Stand-in for the SDK's PrivacyKeyset, which no registry serves: the keyset a session selects with. */
package com.assaabloy.seos.access.auth;

public interface PrivacyKeyset {
    byte keyNumber();
}
