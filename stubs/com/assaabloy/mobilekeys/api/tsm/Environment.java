/* Stand-in for the SDK's Environment, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.tsm;

/** The backend environment an endpoint belongs to, known by its code. */
public final class Environment {

    private final int code;

    public Environment(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
