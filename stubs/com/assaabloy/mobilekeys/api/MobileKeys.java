/* Stand-in for the SDK's MobileKeys, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.SessionParameters;

import java.util.List;

/** The keys held on this device; the app that hosts the library supplies them. */
public interface MobileKeys {

    /** Parameters of the session that reads the endpoint's own data. */
    SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters.Builder().build();

    EndpointInfo getEndpointInfo();

    List<MobileKey> listMobileKeys();
}
