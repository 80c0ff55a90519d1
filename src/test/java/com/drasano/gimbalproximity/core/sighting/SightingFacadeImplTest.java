/*
 * Checks that deleting the session's visits and sightings clears the pending sighting queue and
 * the open visits, and how SightingCompressor treats a dated sighting. The first test queues a
 * sighting before registration, signs in, deletes the session and expects the next upload to hold
 * only the later payload. It then opens a visit, deletes again and expects a second arrival with
 * no departure in between. The queue and upload job are read by reflection from the running
 * ProximityServiceImpl, and deleteSession waits until the receiver id in preferences changes.
 */
package com.drasano.gimbalproximity.core.sighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.drasano.gimbalproximity.ScanHost;
import com.drasano.gimbalproximity.core.ProximityInternalImpl;
import com.drasano.gimbalproximity.core.engine.ProximityEngine;
import com.drasano.gimbalproximity.core.queue.SightingQueue;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.ralrelix.android.job.Job;
import com.ralrelix.proximity.ProximityFactory;
import com.ralrelix.proximity.ProximityTestSupport;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.VisitManager;
import com.ralrelix.proximity.impl.Visit;
import com.ralrelix.service.ProximityServiceImpl;

import java.lang.reflect.Field;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SightingFacadeImplTest {

    private static final String STRAY = "5A".repeat(23);
    private static final String LATER = "6B".repeat(23);
    private static final String DOOR = "D1".repeat(23);

    private ScanHost host;

    @After
    public void stopBackend() {
        if (host != null) {
            host.server.stop();
        }
    }

    @Test
    public void deletingTheSessionEmptiesTheSightingQueueAndTheOpenVisits() throws Exception {
        host = new ScanHost();
        host.server.addTransmitter(DOOR, "tx-door", "Door", "owner-1", null);
        // A copy-on-write list because listener callbacks may append while the test thread reads
        // it.
        final List<String> events = new CopyOnWriteArrayList<String>();
        VisitManager visits = ProximityFactory.getInstance().createVisitManager();
        visits.setVisitListener(new VisitListener() {
            @Override
            public void didArrive(Visit visit) {
                events.add("arrive");
            }

            @Override
            public void receivedSighting(Visit visit, Date date, int rssi) {
                events.add("sighting");
            }

            @Override
            public void didDepart(Visit visit) {
                events.add("depart");
            }
        });
        visits.start();
        // Scanning before registration: the upload has no receiver yet, so the sighting stays queued.
        host.advertise(ScanHost.beacon(STRAY), -60);
        awaitQueuedAfterRefusedUpload();
        host.register().signIn();

        deleteSession();
        host.advertise(ScanHost.beacon(LATER), -60);
        // The first sighting the server receives must be LATER, so the STRAY sighting queued
        // before the deletion was dropped, not uploaded.
        ScanHost.await(() -> !host.server.getSightings().isEmpty());
        assertEquals(LATER, ((Map<?, ?>) host.server.getSightings().get(0)).get("payload"));

        host.advertise(ScanHost.beacon(DOOR), -60);
        // One event means the visit is open; the final list check also shows that no
        // receivedSighting or didDepart event came in between.
        ScanHost.await(() -> events.size() == 1);
        deleteSession();
        // The open visit is gone without a departure: the next sighting is an arrival again.
        host.advertise(ScanHost.beacon(DOOR), -60);
        ScanHost.await(() -> events.size() == 2);
        assertEquals(List.of("arrive", "arrive"), events);
    }

    @Test
    public void aDatedSightingAfterADatelessOneOfItsPayloadIsStored() {
        SightingCompressor compressor = new SightingCompressor();
        Sighting first = new Sighting();
        first.setPayload(STRAY);
        compressor.compressSighting(first);
        // The clone keeps the payload, so the compressor sees the same payload first without a
        // date and then with one; it must return the dated sighting itself.
        Sighting next = (Sighting) first.clone();
        next.setDate(new Date());
        assertSame(next, compressor.compressSighting(next));
    }

    /** Waits until the sighting is queued and its upload, refused without a receiver, waits for its retry. */
    private void awaitQueuedAfterRefusedUpload() throws Exception {
        // The facade, its queue and the engine's upload job are private, so they are reached by
        // reflection.
        ProximityServiceImpl service = ProximityServiceImpl.getInstance(host.app);
        Object facade = ProximityTestSupport.field(ProximityServiceImpl.class, "sightingFacade").get(service);
        final SightingQueue<?> queue = (SightingQueue<?>) ProximityTestSupport.field(SightingFacadeImpl.class, "sightingQueue").get(facade);
        final Job upload = ((ProximityEngine) ProximityTestSupport.field(ProximityServiceImpl.class, "engine").get(service)).getSightingUploadJob();
        final Field retryAt = ProximityTestSupport.field(Job.class, "retryAt");
        ScanHost.await(() -> {
            try {
                // retryAt above zero means the refused upload scheduled a retry, and a queue size
                // of 1 shows the refusal kept the sighting.
                return queue.size() == 1 && retryAt.getLong(upload) > 0;
            } catch (IllegalAccessException e) {
                // Field access is rethrown as an AssertionError because the lambda cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        });
    }

    /** The app's deletion of its visits and sightings: the backend gives a new receiver id. */
    private void deleteSession() {
        final ProximityPreferences prefs = new ProximityPreferences(host.app);
        final String receiver = prefs.getUuid();
        // Deletion completes asynchronously; the changed receiver id shows it has finished.
        new ProximityInternalImpl().deleteVisitsAndSightings();
        ScanHost.await(() -> !receiver.equals(prefs.getUuid()));
    }
}
