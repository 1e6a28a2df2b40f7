/*
 * Reads the endpoint's data object as a sequence of TLV objects and keeps only the environment
 * code, an unsigned byte; EMPTY and any data without that tag give code 0.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;

import java.io.IOException;

/** The endpoint's own data object: TLV objects, one of which gives the environment code. */
public final class EndpointData {
    // Tag numbers are this project's own choice
    public static final int ENDPOINT_DATA_ID = 0xDF10;
    private static final int ENVIRONMENT_TAG = 0x80;
    public static final EndpointData EMPTY = new EndpointData(0);

    private final int environmentCode;

    private EndpointData(int environmentCode) {
        this.environmentCode = environmentCode;
    }

    public static EndpointData parse(byte[] data) {
        int code = 0;
        try {
            SeosInputStream in = new SeosInputStream(data);
            // Reads objects until readObject returns null; if the tag repeats, the last one wins.
            for (SeosObject object = in.readObject(); object != null; object = in.readObject()) {
                if (object.seosTag().tag() == ENVIRONMENT_TAG) {
                    // Only the first value byte counts, read unsigned: 0xC8 gives 200.
                    code = object.seosData()[0] & 0xFF;
                }
            }
        } catch (IOException e) {
            // A malformed stream is reported as an ApiException with ENDPOINT_ERROR.
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR, e);
        }
        return new EndpointData(code);
    }

    public int getEnvironmentCode() {
        return environmentCode;
    }
}
