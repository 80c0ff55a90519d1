/*
 * Seeds a context engine with two clusters and three visit durations and checks that PoiProvider
 * turns them into points of interest with centroids and visits in minutes. engineWithTwoPlaces
 * also serves PpoiRefresherTest. The second test checks that a thread waiting in awaitService
 * wakes as soon as the engine is started.
 */
package com.zalsavo.gojira.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.fenrirel.poi.Poi;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineConstants;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.zalsavo.gojira.denali.TestEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PoiProviderTest {

    /** Two places in the engine's tables; the second one's visit runs over the end of the week. */
    public static DenaliConnection engineWithTwoPlaces() throws Exception {
        // TestEngine.start stops any engine left running before starting a new one for these rows.
        DenaliConnection engine = TestEngine.start(RuntimeEnvironment.getApplication());
        // IF NOT EXISTS lets this run whether or not the engine has already created these tables.
        TestEngine.sql(engine,
                "CREATE TABLE IF NOT EXISTS VUInferenceEngineClusters (" + DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA + ")",
                "CREATE TABLE IF NOT EXISTS VUInferenceEngineDurations (" + DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA + ")",
                "INSERT INTO VUInferenceEngineClusters VALUES (0, 37.5, -122.25, 9, 37.75, -122.5, 37.25, -122.0, 0)",
                "INSERT INTO VUInferenceEngineClusters VALUES (1, 40.5, -74.0, 4, 40.75, -74.25, 40.25, -73.75, 0)",
                "INSERT INTO VUInferenceEngineDurations VALUES (0, 0, 0, 3600, 0, 0, 5430)",
                "INSERT INTO VUInferenceEngineDurations VALUES (0, 0, 0, 7200, 0, 0, 9000)",
                "INSERT INTO VUInferenceEngineDurations VALUES (1, 0, 0, 601200, 0, 0, 3600)");
        return engine;
    }

    @Test
    public void givesEachPointOfInterestWithItsCentroidAndVisits() throws Exception {
        Iterator<Poi> pois = new PoiProvider(engineWithTwoPlaces()).getPois();

        Poi first = pois.next();
        assertEquals(37.5, first.getCentroid().getLatitude(), 0);
        assertEquals(-122.25, first.getCentroid().getLongitude(), 0);
        assertEquals(2, first.getVisits().size());
        assertEquals(30, first.getVisits().get(0).getDurationMinutes());
        // The first place's rows span 5430 - 3600 = 1830 and 9000 - 7200 = 1800 seconds, both read
        // as 30 whole minutes.
        assertEquals(30, first.getVisits().get(1).getDurationMinutes());

        // the second one's visit starts in the last hour of the week and ends an hour into the next
        Poi second = pois.next();
        assertEquals(40.5, second.getCentroid().getLatitude(), 0);
        // Read as seconds into a 604800-second week, 601200 lies 3600 before its end and 3600 is
        // an hour into the next, giving 7200 seconds or 120 minutes in all.
        assertEquals(120, second.getVisits().get(0).getDurationMinutes());
        assertFalse(pois.hasNext());
    }

    @Test
    public void aWaitForTheEngineEndsWhenItStarts() throws Exception {
        TestEngine.stop();
        DenaliConnection engine = new DenaliConnection(RuntimeEnvironment.getApplication());
        FutureTask<?> waiter = new FutureTask<>(engine::awaitService);
        Thread thread = new Thread(waiter);
        thread.start();
        // Starting the engine only once the waiter is in a timed wait, or has died, makes the test
        // cover waking a waiting thread rather than finding an engine already started.
        while (thread.isAlive() && thread.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        engine.start(RuntimeEnvironment.getApplication());
        // well before the wait's five seconds
        assertNotNull(waiter.get(2, TimeUnit.SECONDS));
    }
}
