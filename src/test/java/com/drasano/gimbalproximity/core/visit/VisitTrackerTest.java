/*
 * Exercises the visit tracker directly. Back-dated sightings pass through strict arrival and
 * departure RSSI thresholds. Departure checks then compare the time since the last sighting with a
 * background interval or, after onForeground, a foreground one.
 */
package com.drasano.gimbalproximity.core.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.storage.VisitRepository;
import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitTrackerTest {

    @Test
    public void rssiThresholdsAndTheDepartureIntervalsDecideTheVisit() {
        ApplicationHolder.init(RuntimeEnvironment.getApplication());
        VisitTracker tracker = new VisitTracker(new VisitRepository("test"));
        tracker.setArrivalRssiThreshold(-80);
        tracker.setDepartureRssiThreshold(-90);
        TransmitterInternal transmitter = new TransmitterInternal();
        transmitter.setIdentifier("tx-1");
        // Every sighting date is back-dated from this instant, so checkDepartures later sees the
        // last sighting as 20 s old.
        long now = System.currentTimeMillis();

        // Thresholds must be exceeded, not met.
        assertNull(tracker.onSighting(transmitter, new Date(now - 60000), -80));
        assertTrue(tracker.onSighting(transmitter, new Date(now - 60000), -79).isArrival());
        // -90 only meets the departure threshold, so it yields no update.
        assertNull(tracker.onSighting(transmitter, new Date(now - 30000), -90));
        VisitEvent update = tracker.onSighting(transmitter, new Date(now - 20000), -89);
        assertFalse(update.isArrival());
        // Dwell runs from the arrival 60 s ago to this sighting 20 s ago: 60 - 20 = 40 seconds.
        assertEquals(40, update.getVisit().getDwellTime());

        // Unseen for 20 s: within the background interval (300 s), past the foreground one (10 s).
        tracker.checkDepartures();
        assertTrue(tracker.isActive());
        tracker.onForeground();
        tracker.checkDepartures();
        assertFalse(tracker.isActive());
        // Once the visit has departed, the next sighting above -80 opens a new one.
        assertTrue(tracker.onSighting(transmitter, new Date(now), -70).isArrival());
    }
}
