/* Stand-in for the SDK's SetupCommandType, which no registry serves: the constants CommandParser maps. */
package com.assaabloy.mobilekeys.endpointApi.dto;

public enum SetupCommandType {
    PERSONALIZE,
    CDM,
    POLL,
    AKE
}
