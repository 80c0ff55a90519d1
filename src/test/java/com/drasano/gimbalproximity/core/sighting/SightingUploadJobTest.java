/*
 * Checks that the sighting upload sends one sighting per payload: repeated advertisements of one
 * beacon within the compression window collapse to the first, and a second beacon is sent
 * separately. Sightings received by the backend are read in order as maps, and their payloads and
 * RSSI values are compared.
 */
package com.drasano.gimbalproximity.core.sighting;

import static org.junit.Assert.assertEquals;

import com.drasano.gimbalproximity.ScanHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SightingUploadJobTest {

    private static final String A = "A0".repeat(23);
    private static final String B = "B0".repeat(23);

    private ScanHost host;

    @After
    public void stopBackend() {
        host.server.stop();
    }

    @Test
    public void queuedSightingsAreCompressedPerPayloadAndUploadedOnce() throws Exception {
        host = new ScanHost().register();

        // Within 10 s only the first sighting of A is queued; each upload empties the queue.
        host.advertise(ScanHost.beacon(A), -60);
        host.advertise(ScanHost.beacon(A), -61);
        host.advertise(ScanHost.beacon(A), -62);
        host.advertise(ScanHost.beacon(B), -70);

        // The wait is for at least two sightings, but whole lists are compared, so an extra A
        // sighting arriving in time would fail the test.
        ScanHost.await(() -> host.server.getSightings().size() >= 2);
        List<Object> rssis = new ArrayList<Object>();
        List<Object> payloads = new ArrayList<Object>();
        for (Object sighting : host.server.getSightings()) {
            payloads.add(((Map<?, ?>) sighting).get("payload"));
            rssis.add(((Map<?, ?>) sighting).get("rssi"));
        }
        assertEquals(List.of(A, B), payloads);
        // A keeps -60, the RSSI of its first sighting, not the later -61 or -62.
        assertEquals(List.of(-60, -70), rssis);
    }
}
