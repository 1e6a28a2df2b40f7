package app.keystore;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

public class EndpointReader {
    private final SecureElementChannel sessionFactory;
    private final EndpointSettings endpointSettings;
    private final Environment environment;

    public EndpointReader(SecureElementChannel sessionFactory, EndpointSettings endpointSettings, Environment environment) {
        this.sessionFactory = sessionFactory;
        this.endpointSettings = endpointSettings;
        this.environment = environment;
    }

    public EndpointInfo loadEndpointInfo() throws SessionException {

        Session session = null;
        try {
            try {
                session = sessionFactory.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException e) {
                session = sessionFactory
                        .openSession(new SessionParameters.Builder()
                                .setSelection(Select.selectEmptySeos())
                                .setPrivacyKeyset(new GenesisPrivacyKeyset()).build());
            }
            return readEndpointInfo(session);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    private EndpointInfo readEndpointInfo(Session session) {
        CommandResult endpointParameters = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
        ResultChecker.check(endpointParameters, StringDecoder.decodeWithThreeKeys("", '\u00f5', '\u0085', '\u0002'));
        CommandResult fciData = session.execute(Commands.getSeosObject(SeosObjects.dataObject(EndpointData.ENDPOINT_DATA_ID)));
        ResultChecker.check(fciData, StringDecoder.decodeWithTwoKeys("", 'Y', '\u0004'));

        EndpointData endpointData;
        Environment env;
        if (fciData.hasResponseData()) {
            DataObject fciDataObject = (DataObject) fciData.responseData();
            endpointData = EndpointData.parse(fciDataObject.seosData());
            env = resolveEnvironment(endpointData);

        } else {
            endpointData = EndpointData.EMPTY;
            env = null;
        }

        if (!endpointParameters.hasResponseData()) {
            throw new SecureElementException(StringDecoder.decodeWithTwoKeys("", '\u00e4', '\u0004'));
        }

        return new EndpointInfo(endpointData, env, (EndpointParameters) endpointParameters.responseData(),
                session.selectionResult(), endpointSettings.getSettings(), endpointSettings);
    }

    private Environment resolveEnvironment(EndpointData endpointData) {
        int envCode = endpointData.getEnvironmentCode();
        if (environment != null && environment.code() != envCode) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR,
                    StringDecoder.decodeWithTwoKeys("", 'y', '\0'));
        }

        // Environment code 4 takes the environment from the reader's configuration
        if (environment == null && envCode == 4) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR,
                    StringDecoder.decodeWithThreeKeys("", 'H', '\u00f5', '\u0003'));
        }

        return (envCode == 4) ? environment
                : EnvironmentMapper.fromCode(endpointData.getEnvironmentCode());
    }

}
