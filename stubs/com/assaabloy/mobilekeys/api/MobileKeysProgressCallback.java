/* Stand-in for the SDK's MobileKeysProgressCallback, which no registry serves: the app's side of a transaction. */
package com.assaabloy.mobilekeys.api;

/** A callback that is also told of a transaction's progress. */
public interface MobileKeysProgressCallback extends MobileKeysCallback {
    void handleMobileKeysTransactionProgress(ProgressEvent event);
}
