package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpReader {

    private final SecureElementChannel channel;
    private final MobileKey key;

    public OtpReader(final SecureElementChannel channel, final MobileKey key) {
            this.channel = channel;
            this.key = key;
    }

    public String readOtpValue() throws SessionException {

            Session session = null;
            try {
                    SessionParameters.Builder sessionParametersBuilder = new SessionParameters.Builder()
                            .setSelection(Select.extendedSelectAdf(key.getIdentifier().oid()))
                            .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

                    session = channel.openSession(sessionParametersBuilder.build());
                    CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));

                    ResultChecker.check(result, StringDecoder.decode("", 'f', '\u0004'));

                    if (!result.hasResponseData()) {
                        throw new SecureElementException(StringDecoder.decode("", '6', 'Q', '\u0003') + key);
                    }

                    return ((OtpValue) result.responseData()).formatted();
            } finally {
                    if (session != null) {
                            session.close();
                    }
            }

    }

    public long readOtpCounter() throws SessionException {

            Session session = null;
            try {
                    SessionParameters.Builder sessionParametersBuilder = new SessionParameters.Builder()
                            .setSelection(Select.extendedSelectAdf(key.getIdentifier().oid()))
                            .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

                    session = channel.openSession(sessionParametersBuilder.build());
                    CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));

                    ResultChecker.check(result, StringDecoder.decode("", '\u0093', '\u0002'));

                    if (!result.hasResponseData()) {
                        throw new SecureElementException(StringDecoder.decode("", '\u00ee', '\u0001') + key);
                    }

                    return ((OtpCounter) result.responseData()).counter();
            } finally {
                    if (session != null) {
                            session.close();
                    }
            }

    }
}
