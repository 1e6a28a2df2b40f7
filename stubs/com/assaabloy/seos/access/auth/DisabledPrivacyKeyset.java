/* Stand-in for the SDK's DisabledPrivacyKeyset, which no registry serves: selection without privacy, under a key number. */
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

public class DisabledPrivacyKeyset implements PrivacyKeyset {

    private final KeyNumber keyNumber;

    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        this.keyNumber = keyNumber;
    }

    @Override
    public byte keyNumber() {
        return keyNumber.id();
    }
}
