/*
 * Drives the public visit manager end to end. Sightings advertised through the test host are
 * resolved without sign-in, and the listener records arrivals, sightings and departures as
 * strings. The options set an arrival RSSI of -80 and a 1-second background departure interval, so
 * both visits depart shortly after their last sighting. The test then stops the manager and checks
 * that a further sighting opens a visit in the store that departs without reaching the listener.
 * Finally it restarts with the same options and expects a fresh arrival and departure.
 */
package com.drasano.gimbalproximity.core.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drasano.gimbalproximity.ScanHost;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.ralrelix.proximity.ProximityFactory;
import com.ralrelix.proximity.ProximityOptions;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.VisitManager;
import com.ralrelix.proximity.impl.Visit;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProximityVisitManagerTest {

    private static final String DOOR = "D1".repeat(23);
    private static final String LAMP = "1A2B3C4D5E6F7A8B9CADBE";

    private ScanHost host;

    @After
    public void stopBackend() {
        host.server.stop();
    }

    @Test
    public void visitListenerHearsArrivalsSightingsAndDeparturesUntilStopped() throws Exception {
        host = new ScanHost();
        host.server.addTransmitter(DOOR, "tx-door", "Door", "owner-1", null);
        host.server.addTransmitter(LAMP, "tx-lamp", "Lamp", "owner-1", null);
        // Not signed in: the payloads are resolved by the receiver.
        host.register();
        // A copy-on-write list lets listener callbacks add from their own threads while the test
        // thread polls its size.
        final List<String> events = new CopyOnWriteArrayList<String>();
        VisitManager visits = ProximityFactory.getInstance().createVisitManager();
        visits.setVisitListener(new VisitListener() {
            @Override
            public void didArrive(Visit visit) {
                events.add("arrive " + visit.getTransmitter().getName());
            }

            @Override
            public void receivedSighting(Visit visit, Date date, int rssi) {
                events.add("sighting " + visit.getTransmitter().getName() + " " + rssi);
            }

            @Override
            public void didDepart(Visit visit) {
                events.add("depart " + visit.getTransmitter().getName());
            }
        });
        ProximityOptions options = new ProximityOptions();
        options.getOptions().put("visit-option-arrival-rssi", -80);
        options.getOptions().put("visit-option-background-departure-interval-in-seconds", 1);
        visits.startWithOptions(options);
        final List<Intent> broadcasts = host.sightingBroadcasts();

        host.advertise(ScanHost.beacon(DOOR), -60);
        ScanHost.await(() -> events.size() == 1);
        // This second door sighting is reported as -62, the mean of -60 and -64, as the sorted
        // list below expects.
        host.advertise(ScanHost.beacon(DOOR), -64);
        // The lamp's first, weak sighting (-90) is below the arrival threshold; the second's
        // smoothed value (-70) is above it.
        host.advertise(ScanHost.extended(LAMP), -90);
        // Waiting for the lamp's first broadcast keeps its weak sighting ahead of the strong one.
        ScanHost.await(() -> broadcasts.size() == 3);
        host.advertise(ScanHost.extended(LAMP), -50);
        ScanHost.await(() -> events.size() == 5);
        // Departures come when the 5-second check finds a visit unseen for over 1 s.
        assertEquals(List.of("arrive Door", "arrive Lamp", "depart Door", "depart Lamp", "sighting Door -62"),
                events.stream().sorted().toList());
        // The sorted check above ignores how the two visits' events interleave; these calls check
        // each transmitter's own order.
        assertOrder(events, "arrive Door", "sighting Door -62", "depart Door");
        assertOrder(events, "arrive Lamp", "depart Lamp");

        visits.stop();
        host.advertise(ScanHost.beacon(DOOR), -60);
        // This is the fifth broadcast, after two door and two lamp sightings.
        ScanHost.await(() -> broadcasts.size() == 5);
        // The visit the sighting opened departs unheard.
        ScanHost.await(() -> !ServiceLocator.getInstance().getVisitStore().hasVisits());
        Thread.sleep(1000); // the check that dropped it finishes
        // Stopped, the manager delivered nothing for that visit, neither an arrival nor a
        // departure.
        assertEquals(5, events.size());

        visits.startWithOptions(options);
        host.advertise(ScanHost.extended(LAMP), -50);
        ScanHost.await(() -> events.size() == 7);
        // A single -50 sighting already exceeds -80, so the lamp arrives at once and departs after
        // the 1-second interval.
        assertEquals(List.of("arrive Lamp", "depart Lamp"), events.subList(5, 7));
    }

    private static void assertOrder(List<String> events, String... inOrder) {
        // indexOf finds first occurrences, which suffices because each event string occurs once,
        // as the sorted check proves.
        for (int i = 1; i < inOrder.length; i++) {
            assertTrue(events.indexOf(inOrder[i - 1]) < events.indexOf(inOrder[i]));
        }
    }
}
