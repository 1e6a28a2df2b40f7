/* Stand-in for the SDK's ScanConfiguration, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble;

public class ScanConfiguration {

    private final RootOpeningTrigger rootOpeningTrigger;
    private final boolean allowBackgroundScanning;

    public ScanConfiguration(RootOpeningTrigger rootOpeningTrigger, boolean allowBackgroundScanning) {
        this.rootOpeningTrigger = rootOpeningTrigger;
        this.allowBackgroundScanning = allowBackgroundScanning;
    }

    public RootOpeningTrigger getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public boolean allowBackgroundScanning() {
        return allowBackgroundScanning;
    }
}
