/* Stand-in for the SDK's ProgressEvent, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

public class ProgressEvent {

    private final ProgressType type;

    public ProgressEvent(ProgressType type) {
        this.type = type;
    }

    public ProgressType getType() {
        return type;
    }
}
