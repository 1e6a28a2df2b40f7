/* Stand-in for the SDK's Personalize, which no registry serves: a setup command that CommandParser reads from JSON. */
package com.assaabloy.mobilekeys.endpointApi.dto;

public class Personalize extends SetupCommand {
}
