/* Stand-in for the SDK's ValidEventFilter, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/** The names of the events that may be sent; read from JSON such as {"events":["ERROR"]}. */
public class ValidEventFilter {
    private Set<String> events;

    public ValidEventFilter(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}
