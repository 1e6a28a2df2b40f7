/* Stand-in for the SDK's ProgressType, which no registry serves. */
package com.assaabloy.mobilekeys.api;

/** What a transaction is busy with. */
public enum ProgressType {
    IN_PROGRESS
}
