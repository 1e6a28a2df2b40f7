/* Stand-in for the SDK's ApiConfiguration, which no registry serves: no member is called. */
package com.assaabloy.mobilekeys.api;

public class ApiConfiguration {
}
