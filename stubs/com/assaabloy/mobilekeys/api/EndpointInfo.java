/* Stand-in for the SDK's EndpointInfo, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

import app.keystore.EndpointData;
import app.keystore.EndpointSettings;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.domain.EndpointParameters;

/** What the secure element tells about this endpoint. */
public class EndpointInfo {

    private final boolean personalized;

    public EndpointInfo(boolean personalized) {
        this.personalized = personalized;
    }

    /** Read from the applet: it is personalized once it holds endpoint data, which names the environment. */
    public EndpointInfo(EndpointData endpointData, Environment environment, EndpointParameters parameters,
            ApduResult selectionResult, ApiConfiguration configuration, EndpointSettings settings) {
        this(environment != null);
    }

    public boolean isPersonalized() {
        return personalized;
    }
}
