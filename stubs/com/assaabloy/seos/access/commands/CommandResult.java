/* Stand-in for the SDK's CommandResult, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

/** The status of a command and, on success, the object its response holds. */
public class CommandResult {

    private final StatusWord status;
    private final Object responseData;

    public CommandResult(ApduResult result, SeosObjects expected) {
        status = result.status();
        responseData = isSuccess() && result.hasData() ? expected.read(result.data()) : null;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public StatusWord statusWord() {
        return status;
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public Object responseData() {
        return responseData;
    }
}
