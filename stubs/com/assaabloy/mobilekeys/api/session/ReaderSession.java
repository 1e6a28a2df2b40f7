/* Stand-in for the SDK's ReaderSession, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/** Answers the commands a reader sends while it talks to this device. */
public interface ReaderSession {
    ApduResult process(ApduCommand command);

    void close();
}
