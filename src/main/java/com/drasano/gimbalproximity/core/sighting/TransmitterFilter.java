package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.proximity.ProximityOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Filters out repeated {@link com.ralrelix.proximity.impl.TransmitterInternal} found within a threshold.
 */
public final class TransmitterFilter {
    private Map<String, Long> lastSightingTimes = new HashMap();
    /**
     * Zero, the default, disables throttling so every payload is allowed.
     */
    private long thresholdMillis = 0L;

    /**
     * Sets the options
     * @param options the new options
     */
    public final void setOptions(ProximityOptions options) {
        // Options without this key keep the previous threshold. The value must be an Integer.
        if(options != null && options.getOptions().get("sighting-throttler-threshold-in-milliseconds") != null) {
            this.thresholdMillis = ((Integer)options.getOptions().get("sighting-throttler-threshold-in-milliseconds")).intValue();
        }

    }

    /**
     * Filters logic to filter the {@link com.drasano.gimbalproximity.core.sighting.Sighting} if within a set threshold
     * @param payload used to track transmitter repeats
     * @return whether the sighting is allowed to be handled
     */
    public final boolean isAllowed(String payload) {
        boolean allowed = true;
        if(this.thresholdMillis > 0L) {
            Long lastSightingTime = this.lastSightingTimes.get(payload);
            if(lastSightingTime != null) {
                // A repeat passes once at least thresholdMillis have elapsed. With threshold 5000
                // and a last sighting at 1000, a sighting at 6000 passes.
                allowed = System.currentTimeMillis() - lastSightingTime.longValue() >= this.thresholdMillis;
            }

            // Only allowed sightings refresh the timestamp, so repeats get through once per
            // threshold instead of being held back indefinitely.
            if(allowed) {
                this.lastSightingTimes.put(payload, Long.valueOf(System.currentTimeMillis()));
            }
        }

        return allowed;
    }

    /**
     * Clears history to start filtering
     */
    public final void clearHistory() {
        this.lastSightingTimes.clear();
    }

}
