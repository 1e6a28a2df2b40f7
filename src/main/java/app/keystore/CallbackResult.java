package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/** A step that succeeded and tells the app's callback so. */
public class CallbackResult implements MigrationResult {

    private final MobileKeysCallback callback;

    public CallbackResult(MobileKeysCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldContinue() {
        return true;
    }

    @Override
    public void deliver() {
        callback.handleMobileKeysTransactionCompleted();
    }
}
