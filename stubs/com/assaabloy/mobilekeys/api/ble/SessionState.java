/* Stand-in for the SDK's SessionState, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble;

public enum SessionState { CLOSED, CONNECTED, SUBSCRIBED, UNSUBSCRIBED, TRANSMIT, RECEIVE, TIMEOUT, DISCONNECTED }
