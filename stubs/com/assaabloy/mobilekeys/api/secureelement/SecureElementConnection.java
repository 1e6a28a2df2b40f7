/* Stand-in for the SDK's SecureElementConnection, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/** A connection to the secure element that holds the keys. */
public interface SecureElementConnection {

    enum UninstallResult { OK, FAILED }

    void open();

    void close();

    boolean isConnectionOpen();

    ApduResult select(byte[] applicationId, boolean removeVault) throws IOException;

    ApduResult select(byte[] applicationId) throws IOException;

    ApduResult send(ApduCommand command) throws IOException;

    String getName();

    UninstallResult uninstall(AsynchronousUninstallParameters params);

    boolean removeVault();

    void registerListener(SecureElementListener listener);

    void unregisterListener(SecureElementListener listener);

    boolean requiresSelectAid();
}
