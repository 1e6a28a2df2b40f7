/* Stand-in for the SDK's SetupCommand, which no registry serves: the base of the personalization commands a server sends. */
package com.assaabloy.mobilekeys.endpointApi.dto;

public abstract class SetupCommand {
}
