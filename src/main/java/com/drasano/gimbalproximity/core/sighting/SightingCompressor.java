package com.drasano.gimbalproximity.core.sighting;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets a sighting through only when no sighting with the same payload was let through
 * within the previous 10 seconds; otherwise returns null.
 */
public class SightingCompressor {
    /**
     * Holds the last sighting let through per payload. Being a ConcurrentHashMap, it throws
     * NullPointerException for a null payload.
     */
    private Map<String, Sighting> sightingsByPayload = new ConcurrentHashMap();

    static {
        ProximityPreferences.createLogger(SightingCompressor.class.getName());
    }

    public final Sighting compressSighting(Sighting sighting) {
        String payload = sighting.getPayload();
        Sighting cachedSighting = sightingsByPayload.get(payload);
        if(cachedSighting != null) {
            // The window counts from the cached sighting, which is replaced only when one passes.
            // With a cached sighting at 0 s, 9 s and exactly 10 s are dropped and 10.001 s passes.
            // A cached sighting without a date opens no window.
            Date earliestUpdate = new Date(cachedSighting.getDate() == null ? 0L : cachedSighting.getDate().getTime() + 10000L);
            Date sightingDate = sighting.getDate();
            // Once its payload is cached, a sighting without a date is always dropped.
            if(sightingDate != null && sightingDate.after(earliestUpdate)) {
                sightingsByPayload.put(sighting.getPayload(), sighting);
                return sighting;
            } else {
                return null;
            }
        } else {
            sightingsByPayload.put(payload, sighting);
            return sighting;
        }
    }
}
