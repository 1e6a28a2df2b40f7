/* Stand-in for the SDK's AkeCommand, which no registry serves: a setup command that CommandParser reads from JSON. */
package com.assaabloy.mobilekeys.endpointApi.dto;

public class AkeCommand extends SetupCommand {
}
