/*
 * Thread-safe in-memory map from string key to object, lost with the process; every method locks
 * the store.
 */
package com.drasano.gimbalproximity.core.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects of the given type under string keys, in memory only.
 */
public class ObjectStore<T> {

    private final Map<String, T> objects = new HashMap<String, T>();

    public ObjectStore(Class<T> type) {
    }

    public synchronized T get(String key, Class<T> type) {
        // Returns null for an absent key, since Class.cast passes null through. A stored value of
        // another type throws ClassCastException.
        return type.cast(objects.get(key));
    }

    public synchronized void put(String key, T value) {
        objects.put(key, value);
    }

    public synchronized void remove(String key) {
        objects.remove(key);
    }
}
