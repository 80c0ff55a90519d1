/*
 * Averages rssi per transmitter id through an RssiAverager whose setting comes from the
 * signal-strength option. setOptions rebuilds the averager only when that setting changes, and
 * resolveSignal either feeds the averager or returns the raw reading.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.proximity.ProximityOptions;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.Map;

/**
 * Smooths rssi values per transmitter, depending on the configured signal strength option.
 */
public class RssiFilterImpl implements RssiFilter {
    private ProximityOptions options;
    /**
     * Built while options is still null, so the averager starts with the default setting of 10.
     */
    private RssiAverager cache = new RssiAverager(computeSignalStrength());
    private static final int RSSI_MEDIUM = 10;
    private static final int RSSI_BEST = 5;
    private static final int RSSI_SHORT = 2;
    private static final int RSSI_ZERO = 0;

    static {
        ProximityPreferences.createLogger(RssiFilterImpl.class.getSimpleName());
    }

    /**
     * Set the options for this processor
     */
    @Override
    public final void setOptions(ProximityOptions newOptions) {
        int oldSignalStrength = this.computeSignalStrength();
        this.options = newOptions;
        // Rebuilding drops every transmitter's sample history; an update that keeps the same
        // strength, such as 5 to 5, keeps it.
        if (this.computeSignalStrength() != oldSignalStrength) {
            this.cache = new RssiAverager(this.computeSignalStrength());
        }

    }


    @Override
    public final int resolveSignal(int rssi, String platformId) {
        // A missing key or empty options gives 10; a value that is not an Integer fails the cast
        // with ClassCastException.
        int signalStrength = !this.hasNoOptions() && options.getOptions().get("sighting-options-signal-strength-key") != null ?((Integer)options.getOptions().get("sighting-options-signal-strength-key")).intValue() : RSSI_MEDIUM;
        int result;
        switch (signalStrength) {
            case RSSI_ZERO:
            case RSSI_MEDIUM:
            case RSSI_BEST:
            case RSSI_SHORT:
                this.cache.addSample(platformId, rssi);
                result = this.cache.getAverageRssi(platformId);
                break;
            // Any other configured value, such as 7, bypasses averaging and returns the reading
            // unchanged, while computeSignalStrength maps 7 to 10 for the averager.
            default:
                Integer.valueOf(rssi);
                result = rssi;
        }

        return result;
    }

    private int computeSignalStrength() {
        if (this.hasNoOptions()) {
            return RSSI_MEDIUM;
        } else {
            int signalStrength;

            Map optionsMap = this.options.getOptions();
            if (optionsMap.containsKey("sighting-options-signal-strength-key")) {
                signalStrength = ((Integer)optionsMap.get("sighting-options-signal-strength-key")).intValue();

                // Option 0 becomes 1 for the averager, 2, 5 and 10 pass through, and anything else
                // falls back to 10.
                switch (signalStrength) {
                    case RSSI_ZERO:
                        signalStrength = 1;
                        break;
                    case RSSI_SHORT:
                    case RSSI_BEST:
                    case RSSI_MEDIUM :
                        Integer.valueOf(signalStrength);
                        break;
                    default:
                        signalStrength = RSSI_MEDIUM;
                }
            } else {
                signalStrength = RSSI_MEDIUM;
            }

            return signalStrength;
        }
    }

    /**
     * Null options, a null map and an empty map all count as unconfigured.
     */
    private boolean hasNoOptions() {
        return this.options == null || this.options.getOptions() == null || this.options.getOptions().isEmpty();
    }
}
