/* Stand-in for the SDK's CommunicationProfileVersion, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble.profile;

public class CommunicationProfileVersion {
}
