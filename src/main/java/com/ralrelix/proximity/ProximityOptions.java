package com.ralrelix.proximity;

import java.util.HashMap;
import java.util.Map;

/**
 * Options for a VisitManager start, as Integer values under their keys, e.g.
 * "visit-option-arrival-rssi" or "sighting-throttler-threshold-in-milliseconds". The app puts
 * them into the map getOptions returns.
 */
public class ProximityOptions {

    private final Map<String, Object> options = new HashMap<String, Object>();

    public Map<String, Object> getOptions() {
        return options;
    }
}
