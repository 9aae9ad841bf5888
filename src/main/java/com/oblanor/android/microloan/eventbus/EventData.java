package com.oblanor.android.microloan.eventbus;

import java.util.HashMap;
import java.util.Map;

/**
 * The values carried by one event, by key.
 */
public class EventData {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
