package com.drasano.gimbalproximity.core.queue;

import com.ralrelix.android.util.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * Items waiting for upload, in the order added. An upload takes getAll() and, once it is done,
 * calls clear(), which drops the items that getAll() handed out (items added meanwhile stay) and
 * marks the upload time that getLastTime() gives (0 before any). deleteSessionData() drops every
 * item.
 */
public class SightingQueue<T> {

    private final Clock clock;
    private final List<T> items = new ArrayList<T>();
    private int taken;
    private long lastTime;

    /**
     * The byte is the queue kind given by the caller; this queue has only the one kind.
     */
    public SightingQueue(Clock clock, byte kind) {
        this.clock = clock;
    }

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized List<T> getAll() {
        taken = items.size();
        return new ArrayList<T>(items);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.subList(0, Math.min(taken, items.size())).clear();
        taken = 0;
        lastTime = clock.currentTimeMillis();
    }

    public synchronized void deleteSessionData() {
        items.clear();
        taken = 0;
    }

    public synchronized long getLastTime() {
        return lastTime;
    }
}
