/* Stand-in for the SDK's MobileKeysCallback, which no registry serves: the app's side of a transaction. */
package com.assaabloy.mobilekeys.api;

/** Told by the library how a transaction ended. */
public interface MobileKeysCallback {
    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(MobileKeysException exception);
}
