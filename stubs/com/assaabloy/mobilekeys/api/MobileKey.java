/* Stand-in for the SDK's MobileKey, which no registry serves: a key held on this device. */
package com.assaabloy.mobilekeys.api;

public interface MobileKey {
}
