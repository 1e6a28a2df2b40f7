/* Stand-in for the SDK's AsynchronousUninstallParameters, which no registry serves: no member is called. */
package com.assaabloy.mobilekeys.api.secureelement;

public class AsynchronousUninstallParameters {
}
