/*
 * Caches up to ten tracked entries by key and decides, for each new batch, whether to keep the
 * cache and alert EntryChangeListeners or to rebuild the cache from the batch. The alert fires
 * when the cache is non-empty and some cached key changed level or was stamped within the last
 * fifteen minutes; otherwise the batch is sorted and its first ten entries become the cache.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import com.ralrelix.android.util.Clock;
import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.EntryChangeListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the ten first entries by sort order and notifies listeners when known entries change.
 */
public class TrackedEntryStore {
    private static final Logger log;
    private final Clock clock;
    private final Map<String, TrackedEntry> cachedEntries;
    private final List<EntryChangeListener> listeners;
    private long lastUpdateTime;

    static {
        ProximityPreferences.createLogger(TrackedEntryStore.class.getName());
        log = ProximityPreferences.createLogger(TrackedEntryStore.class.getName());
    }

    public TrackedEntryStore(Clock clock) {
        this.clock = clock;
        this.cachedEntries = new HashMap();
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * Returns false after notifying listeners when cached entries changed,
     * otherwise replaces the cache with the supplied entries and returns true.
     */
    public final boolean updateEntries(List<TrackedEntry> entries) {
        if(!this.cachedEntries.isEmpty()) {
            long now = this.clock.currentTimeMillis();
            // 900000 ms is fifteen minutes; a cached entry with an unchanged level still counts
            // when its timestamp is at or after this point.
            long fifteenMinutesAgo = now - 900000L;
            int changedCount = 0;

            for (TrackedEntry locationEntry : entries) {
                // Incoming entries whose key is not cached are ignored here.
                TrackedEntry cachedEntry = this.cachedEntries.get(locationEntry.getKey());
                if(cachedEntry != null) {
                    long cachedTime = cachedEntry.getTimestamp();
                    if(locationEntry.getLevel() != cachedEntry.getLevel()) {
                        ++changedCount;
                        // Only a level change replaces the cached entry; the rest of the cache
                        // stays as it is when this call returns false.
                        this.cachedEntries.put(locationEntry.getKey(), locationEntry);
                    } else if(cachedTime >= fifteenMinutesAgo) {
                        ++changedCount;
                    }
                }
            }

            if(changedCount > 0) {
                synchronized (this) {
					for(EntryChangeListener listener : this.listeners) {
						try {
							listener.onEntriesChanged();
						} catch (Throwable t) {
							log.warn("Listener failed {}", listener, t);
						}
					}
				}
                
                return false;
            }
        }

        // Reached on the first call, while the cache is empty, or when no cached entry counted.
        this.lastUpdateTime = this.clock.currentTimeMillis();
        this.cachedEntries.clear();

        // Sorts the caller's list in place before the first ten are taken.
        Collections.sort(entries, new TrackedEntryComparator());
        int limit = entries.size() < 10 ? entries.size():10;

        for(int index = 0; index < limit; ++index) {
            TrackedEntry mappedEntry = entries.get(index);
            this.cachedEntries.put(mappedEntry.getKey(), mappedEntry);
        }
        return true;
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public final void addListener(EntryChangeListener listener) {
        synchronized (this) {
			this.listeners.add(listener);
		}
    }
}
