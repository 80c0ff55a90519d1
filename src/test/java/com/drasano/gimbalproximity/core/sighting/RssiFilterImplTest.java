/*
 * Checks how the signal strength option chooses RssiFilterImpl's smoothing: readings for one
 * transmitter id are fed in and the returned values compared.
 */
package com.drasano.gimbalproximity.core.sighting;

import static org.junit.Assert.assertEquals;

import com.ralrelix.proximity.ProximityOptions;

import org.junit.Test;

public class RssiFilterImplTest {

    private static final String STRENGTH = "sighting-options-signal-strength-key";

    @Test
    public void signalStrengthOptionSetsTheSmoothingWindow() {
        RssiFilterImpl filter = new RssiFilterImpl();
        assertEquals(-60, filter.resolveSignal(-60, "tx"));
        // With default options the second reading is averaged with the first: (-60 + -80) / 2 =
        // -70.
        assertEquals(-70, filter.resolveSignal(-80, "tx"));

        // Each setOptions starts a fresh history: -60 comes back unchanged although -80 was the
        // last reading. Under option 2, -10 is replaced by -60, and (-60 + -80) / 2 gives -70.
        filter.setOptions(strength(2));
        assertEquals(-60, filter.resolveSignal(-60, "tx"));
        // A reading above -25 is an anomaly and counts as the previous one.
        assertEquals(-60, filter.resolveSignal(-10, "tx"));
        assertEquals(-70, filter.resolveSignal(-80, "tx"));

        filter.setOptions(strength(0));
        assertEquals(-60, filter.resolveSignal(-60, "tx"));
        // Option 0 turns smoothing off, so -80 is returned as read.
        assertEquals(-80, filter.resolveSignal(-80, "tx"));

        // Any other value passes readings through.
        filter.setOptions(strength(7));
        assertEquals(-10, filter.resolveSignal(-10, "tx"));
    }

    private static ProximityOptions strength(int value) {
        ProximityOptions options = new ProximityOptions();
        options.getOptions().put(STRENGTH, value);
        return options;
    }
}
