/* Stand-in for the analytics service's MixpanelAPI, served only as an Android AAR: only the members this project calls; it keeps what is tracked and registered in memory and sends nothing. */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> INSTANCES = new HashMap<>();

    public final Map<String, Object> superProperties = new LinkedHashMap<>();
    /** Each tracked event: its name and its properties, super properties included. */
    public final List<Map.Entry<String, Map<String, Object>>> tracked = new ArrayList<>();
    public final List<String> timedEvents = new ArrayList<>();

    /** One instance per project token. */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        return INSTANCES.computeIfAbsent(token, t -> new MixpanelAPI());
    }

    public synchronized void registerSuperPropertiesMap(Map<String, Object> properties) {
        superProperties.putAll(properties);
    }

    public synchronized void unregisterSuperProperty(String name) {
        superProperties.remove(name);
    }

    public synchronized void trackMap(String eventName, Map<String, Object> properties) {
        Map<String, Object> all = new LinkedHashMap<>(superProperties);
        all.putAll(properties);
        tracked.add(new AbstractMap.SimpleEntry<>(eventName, all));
    }

    public synchronized void timeEvent(String eventName) {
        timedEvents.add(eventName);
    }
}
