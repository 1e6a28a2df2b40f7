/* Stand-in for the SDK's GenesisPrivacyKeyset, which no registry serves: the keyset of an applet not yet personalized. */
package com.assaabloy.seos.access.auth;

public class GenesisPrivacyKeyset implements PrivacyKeyset {

    @Override
    public byte keyNumber() {
        return 0;
    }
}
