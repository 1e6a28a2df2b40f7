/* Stand-in for the SDK's SessionParameters, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access;

public final class SessionParameters {

    private SessionParameters() {
    }

    public static class Builder {
        public SessionParameters build() {
            return new SessionParameters();
        }
    }
}
