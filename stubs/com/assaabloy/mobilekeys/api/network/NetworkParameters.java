/* Stand-in for the SDK's NetworkParameters, which no registry serves: the project only hands it on. */
package com.assaabloy.mobilekeys.api.network;

public class NetworkParameters {
}
