/* Stand-in for the SDK's ScanMode, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble;

/** Whether the BLE scan favours finding readers fast or saving battery. */
public enum ScanMode {
    OPTIMIZE_PERFORMANCE,
    OPTIMIZE_POWER_CONSUMPTION
}
