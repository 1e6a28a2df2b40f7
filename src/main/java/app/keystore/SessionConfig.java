/*
 * Immutable holder that bundles an endpoint's info, its access session, the API configuration and
 * a secure element channel; all four are set once in the constructor and only read back through
 * getters.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.seos.access.Session;

public class SessionConfig {
    private final Session session;
    private final ApiConfiguration apiConfiguration;
    private final SecureElementChannel storage;
    private final EndpointInfo endpointInfo;

    /**
     * Arguments are stored as passed, with no null checks, so a getter returns null whenever the
     * caller supplied null.
     */
    public SessionConfig(EndpointInfo endpointInfo, Session session, ApiConfiguration apiConfiguration,
            SecureElementChannel storage) {
        this.endpointInfo = endpointInfo;
        this.session = session;
        this.apiConfiguration = apiConfiguration;
        this.storage = storage;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public Session getSession() {
        return session;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    /**
     * Returns the channel passed as the constructor's storage argument.
     */
    public SecureElementChannel getStorage() {
        return storage;
    }
}
