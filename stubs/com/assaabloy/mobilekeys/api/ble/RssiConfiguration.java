/* Stand-in for the SDK's RssiConfiguration, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble;

public class RssiConfiguration {
}
