/* Stand-in for the SDK's MobileKeysApi, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

public final class MobileKeysApi {

    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private volatile MobileKeys mobileKeys;
    private volatile ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /** Called once by the app that hosts the library, with the keys and reader controller it set up. */
    public void initialize(MobileKeys mobileKeys, ReaderConnectionController readerConnectionController) {
        this.mobileKeys = mobileKeys;
        this.readerConnectionController = readerConnectionController;
    }

    public boolean isInitialized() {
        return mobileKeys != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
