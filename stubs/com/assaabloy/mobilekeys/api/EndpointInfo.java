/* Stand-in for the SDK's EndpointInfo, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

/** What the secure element tells about this endpoint. */
public class EndpointInfo {

    private final boolean personalized;

    public EndpointInfo(boolean personalized) {
        this.personalized = personalized;
    }

    public boolean isPersonalized() {
        return personalized;
    }
}
