/*
 * Wraps a secure element connection and opens a Session on it for the given parameters; each call
 * creates a new Session over the same connection.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;

/** Opens sessions to the credential applet over a secure element connection. */
public class SecureElementChannel {
    private final SecureElementConnection connection;

    public SecureElementChannel(SecureElementConnection connection) {
        this.connection = connection;
    }

    public Session openSession(SessionParameters parameters) throws SessionException {
        // Any SessionException from the Session constructor reaches the caller.
        return new Session(connection, parameters);
    }
}
