package com.zalsavo.faar.service.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners iterated over a snapshot, so listeners may come and go during a dispatch pass.
 * startListening runs when the first listener registers, stopListening when the last one leaves.
 */
public abstract class ListenerList<T> implements Iterable<T> {

    private final List<T> listeners = new ArrayList<T>();
    private List<T> snapshot;

    public final void register(T listener) {
        boolean first;
        synchronized (this) {
            if (listeners.contains(listener)) {
                return;
            }
            first = listeners.isEmpty();
            listeners.add(listener);
            snapshot = null;
        }
        if (first) {
            startListening();
        }
    }

    public final void unregister(T listener) {
        boolean last;
        synchronized (this) {
            if (!listeners.remove(listener)) {
                return;
            }
            last = listeners.isEmpty();
            snapshot = null;
        }
        if (last) {
            stopListening();
        }
    }

    public final synchronized int count() {
        return listeners.size();
    }

    @Override
    public final synchronized Iterator<T> iterator() {
        if (snapshot == null) {
            snapshot = Collections.unmodifiableList(new ArrayList<T>(listeners));
        }
        return snapshot.iterator();
    }

    /** Ends a dispatch pass: the next pass takes a fresh snapshot. */
    public final synchronized void endDispatch() {
        snapshot = null;
    }

    public void startListening() {
    }

    public void stopListening() {
    }
}
