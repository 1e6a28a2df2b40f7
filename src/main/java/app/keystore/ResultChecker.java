package app.keystore;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.commands.CommandResult;

public final class ResultChecker {
    private ResultChecker() {}

    /** Throws when the applet did not answer the command with success. */
    public static void check(CommandResult result, String what) {
        if (!result.isSuccess()) {
            throw new SecureElementException(what + result.statusWord().toHexString());
        }
    }
}
