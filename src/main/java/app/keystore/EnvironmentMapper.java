package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.tsm.Environment;

/** Maps an endpoint's environment code to a known environment (code 4 is configured, not mapped). */
public final class EnvironmentMapper {
    private static final Environment[] KNOWN = {new Environment(0), new Environment(1), new Environment(2),
            new Environment(3)};

    private EnvironmentMapper() {}

    public static Environment fromCode(int code) {
        if (code < 0 || code >= KNOWN.length) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR, "Unknown environment code " + code);
        }
        return KNOWN[code];
    }
}
