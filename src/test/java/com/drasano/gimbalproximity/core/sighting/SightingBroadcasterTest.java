/*
 * Follows one transmitter through registration, sign-in and a visit manager with a one-second
 * background departure interval, and checks the sighting broadcasts the library sends. Each
 * broadcast carries the smoothed sighting, the transmitter and the visit event. Three
 * advertisements give an arrival, an update of the same visit, and, once the visit store is empty,
 * a new arrival.
 */
package com.drasano.gimbalproximity.core.sighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drasano.gimbalproximity.ScanHost;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.drasano.gimbalproximity.core.visit.VisitEvent;
import com.ralrelix.proximity.ProximityFactory;
import com.ralrelix.proximity.ProximityOptions;
import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SightingBroadcasterTest {

    private static final String DESK = "C1".repeat(23);

    private ScanHost host;

    @After
    public void stopBackend() {
        host.server.stop();
    }

    @Test
    public void broadcastsSmoothedSightingsWithVisitArrivalUpdateAndNewArrivalAfterDeparture() throws Exception {
        host = new ScanHost();
        host.server.addTransmitter(DESK, "tx-desk", "Desk", "owner-1", null);
        host.register().signIn();
        ProximityOptions options = new ProximityOptions();
        // A one-second departure interval lets the visit end within the await rather than after a
        // realistic absence.
        options.getOptions().put("visit-option-background-departure-interval-in-seconds", 1);
        ProximityFactory.getInstance().createVisitManager().startWithOptions(options);
        final List<Intent> broadcasts = host.sightingBroadcasts();

        host.advertise(ScanHost.beacon(DESK), -60);
        ScanHost.await(() -> broadcasts.size() == 1);
        host.advertise(ScanHost.beacon(DESK), -70);
        ScanHost.await(() -> broadcasts.size() == 2);
        // DepartureCheckTask ends the visit once it is unseen for the departure interval.
        ScanHost.await(() -> !ServiceLocator.getInstance().getVisitStore().hasVisits());
        host.advertise(ScanHost.beacon(DESK), -80);
        ScanHost.await(() -> broadcasts.size() == 3);

        // -65 is the mean of -60 and -70; the third reading, taken at -80, is still smoothed to
        // -70 rather than passed through.
        int[] smoothedRssi = {-60, -65, -70};
        boolean[] arrival = {true, false, true};
        for (int i = 0; i < 3; i++) {
            Intent broadcast = broadcasts.get(i);
            assertEquals(smoothedRssi[i], ((Sighting) broadcast.getParcelableExtra("sighting")).getRssi());
            assertEquals("tx-desk", ((TransmitterInternal) broadcast.getParcelableExtra("transmitter")).getIdentifier());
            VisitEvent visit = broadcast.getParcelableExtra("internal_visit");
            assertEquals(arrival[i], visit.isArrival());
            assertEquals("tx-desk", visit.getVisit().getIdentifier());
        }
        VisitEvent update = broadcasts.get(1).getParcelableExtra("internal_visit");
        // The update must carry a last update time later than the visit's start time.
        assertTrue(update.getVisit().getLastUpdateTime().after(update.getVisit().getStartTime()));
    }
}
