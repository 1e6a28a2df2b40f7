/*
 * Holds a callback and an optional ApiException. shouldContinue is true only when no error was
 * given. deliver calls the completed handler, or, with an error, the failed handler with a
 * MobileKeysException marked INTERNAL_ERROR that keeps the error's message and cause.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/** The end of a server exchange: completed, or failed with the error that stopped it. */
public class TransactionResult implements MigrationResult {

    private final MobileKeysCallback callback;
    private final ApiException error;

    public TransactionResult(MobileKeysCallback callback) {
        this(callback, null);
    }

    public TransactionResult(MobileKeysCallback callback, ApiException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public boolean shouldContinue() {
        return error == null;
    }

    @Override
    public void deliver() {
        // With no callback, delivery does nothing.
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.handleMobileKeysTransactionCompleted();
        } else {
            callback.handleMobileKeysTransactionFailed(
                    new MobileKeysException(error.getMessage(), MobileKeysApiErrorCode.INTERNAL_ERROR, error, null));
        }
    }
}
