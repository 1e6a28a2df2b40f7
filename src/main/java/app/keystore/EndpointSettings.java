package app.keystore;

import com.assaabloy.mobilekeys.api.ApiConfiguration;

/** The configuration the endpoint is read under. */
public class EndpointSettings {
    private final ApiConfiguration settings;

    public EndpointSettings(ApiConfiguration settings) {
        this.settings = settings;
    }

    public ApiConfiguration getSettings() {
        return settings;
    }
}
