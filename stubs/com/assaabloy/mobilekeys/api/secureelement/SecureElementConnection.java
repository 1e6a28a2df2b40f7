/* Stand-in for the SDK's SecureElementConnection, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/** A connection to the secure element that holds the keys. */
public interface SecureElementConnection {
    void open();

    void close();

    ApduResult select(byte[] applicationId, boolean removeVault) throws IOException;

    ApduResult send(ApduCommand command) throws IOException;
}
