/* Stand-in for the SDK's EventParameters, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

/** Analytics settings of the app: an optional custom value sent with every event. */
public class EventParameters {
    private final String customEventValue;

    public EventParameters(String customEventValue) {
        this.customEventValue = customEventValue;
    }

    public String customEventValue() {
        return customEventValue;
    }
}
