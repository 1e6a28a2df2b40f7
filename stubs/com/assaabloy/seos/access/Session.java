/* Stand-in for the SDK's Session, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

/**
 * An open connection with the applet selected as the parameters ask; without a selection it selects the
 * global ADF (the administrative view). Closing the session closes the connection.
 */
public class Session {

    private final SecureElementConnection connection;
    private final ApduResult selectionResult;

    public Session(SecureElementConnection connection, SessionParameters parameters) throws SessionException {
        this.connection = connection;
        connection.open();
        try {
            byte keyNumber = parameters.privacyKeyset() == null ? 0 : parameters.privacyKeyset().keyNumber();
            ApduCommand next = parameters.selection() == null
                    ? SeosApduFactory.selectGlobalAdfWithResponseCommand(keyNumber)
                    : parameters.selection().command(keyNumber);
            ApduResult result = connection.select(SeosConstants.getSeosAppletAid());
            if (result.status().isSuccess() && next != null) {
                result = connection.send(next);
            }
            if (!result.status().isSuccess()) {
                throw new SessionException("Selection failed: " + result.status().toHexString());
            }
            selectionResult = result;
        } catch (IOException | SessionException | RuntimeException e) {
            connection.close();
            throw e instanceof SessionException ? (SessionException) e : new SessionException("Selection failed", e);
        }
    }

    public CommandResult execute(Commands command) {
        try {
            return new CommandResult(connection.send(command.apdu()), command.object());
        } catch (IOException e) {
            throw new SeosException("Command failed", e);
        }
    }

    public ApduResult selectionResult() {
        return selectionResult;
    }

    public void close() {
        connection.close();
    }
}
