/*
 * Keeps listeners in insertion order, mapped to adapters. Re-adding a listener replaces its
 * adapter but keeps its original position.
 */
package com.dorrizo.usercontext.common.listener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listeners, each kept with the adapter that wraps it.
 */
public class ListenerRegistry<T> {

    private final Map<T, Object> listeners = new LinkedHashMap<T, Object>();

    public synchronized void addListener(T listener, Object adapter) {
        listeners.put(listener, adapter);
    }

    public synchronized Iterable<T> getListeners() {
        // Returns a copy, so callers iterate outside the lock while others keep adding.
        return new ArrayList<T>(listeners.keySet());
    }
}
