/* Stand-in for the SDK's UuidPair, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble.util;

public class UuidPair {
}
