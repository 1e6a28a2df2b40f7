/* Stand-in for the SDK's Reader, which no registry serves: a reader found by the scan. */
package com.assaabloy.mobilekeys.api.ble;

public interface Reader {
}
