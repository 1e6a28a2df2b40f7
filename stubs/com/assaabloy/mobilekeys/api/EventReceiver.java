/* Stand-in for the SDK's EventReceiver, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

public interface EventReceiver {
    void onEvent(Object event);
}
