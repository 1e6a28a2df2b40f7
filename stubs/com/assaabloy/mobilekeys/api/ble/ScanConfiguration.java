/* Stand-in for the SDK's ScanConfiguration, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble;

import app.keystore.ProfileDescriptor;

import java.util.Collections;
import java.util.Map;

/** What the host sets for the BLE scan: the lock service codes it opens, with their profiles, and the scan mode. */
public class ScanConfiguration {

    private final RootOpeningTrigger rootOpeningTrigger;
    private final boolean allowBackgroundScanning;
    private final Map<Integer, ProfileDescriptor> lockServiceCodes;
    private final ScanMode scanMode;

    public ScanConfiguration(RootOpeningTrigger rootOpeningTrigger, boolean allowBackgroundScanning) {
        this(rootOpeningTrigger, allowBackgroundScanning, Collections.emptyMap(), ScanMode.OPTIMIZE_POWER_CONSUMPTION);
    }

    public ScanConfiguration(RootOpeningTrigger rootOpeningTrigger, boolean allowBackgroundScanning,
                             Map<Integer, ProfileDescriptor> lockServiceCodes, ScanMode scanMode) {
        this.rootOpeningTrigger = rootOpeningTrigger;
        this.allowBackgroundScanning = allowBackgroundScanning;
        this.lockServiceCodes = lockServiceCodes;
        this.scanMode = scanMode;
    }

    public RootOpeningTrigger getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public boolean allowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    public Map<Integer, ProfileDescriptor> getLockServiceCodes() {
        return lockServiceCodes;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }
}
