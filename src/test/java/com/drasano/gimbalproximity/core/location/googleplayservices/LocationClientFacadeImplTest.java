/*
 * Exercises the location facade built by LocationClientFactory over Robolectric's shadowed
 * platform LocationManager. A minute-old GPS location is simulated, the facade is initialised and
 * the main looper drained. The internal manager's last update time is then pushed back 151
 * seconds, so the next getLastKnownLocation counts as due for a refresh. A refresh calls
 * onStartUpdate, requests GPS updates, moves the already returned LocationFix object in place as
 * new locations arrive, and later calls onStopUpdate with the final location. The other tests
 * check that finishing updates frees AsyncTask execution and that a disconnected client keeps its
 * last location.
 */
package com.drasano.gimbalproximity.core.location.googleplayservices;

import static com.ralrelix.proximity.ProximityTestSupport.await;
import static com.ralrelix.proximity.ProximityTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import com.drasano.gimbalproximity.core.location.LocationClientFactory;
import com.drasano.gimbalproximity.core.location.LocationFacade;
import com.drasano.gimbalproximity.core.location.LocationFix;
import com.ralrelix.proximity.ProximityTestSupport;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LocationClientFacadeImplTest {

    /**
     * Accuracy is fixed at 10 and the time is now, so only the coordinates differ between calls.
     */
    private static Location gps(double latitude, double longitude) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Moves the time back 60 seconds on the same object and returns it, so the location is a
     * minute old.
     */
    private static Location stale(Location location) {
        location.setTime(location.getTime() - 60000);
        return location;
    }

    /** A connected facade whose refresh interval has passed, over a device whose fix is a minute old. */
    private static LocationClientFacadeImpl dueForRefresh(Application app) throws Exception {
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(stale(gps(52.52, 13.40)));
        LocationClientFacadeImpl facade = (LocationClientFacadeImpl) LocationClientFactory.createLocationClient(app);
        facade.init();
        // After idling, the last update date is set 151 seconds in the past so the next
        // getLastKnownLocation starts updates; the cast targets this package's own
        // LocationManager, not the fully qualified platform class.
        shadowOf(Looper.getMainLooper()).idle();
        ((LocationManager) field(LocationClientFacadeImpl.class, "locationManager").get(facade))
                .setLastLocationUpdateDate(System.currentTimeMillis() - 151000);
        return facade;
    }

    @Test
    public void givesTheLastFixAndFollowsTheDeviceForTwentySeconds() throws Exception {
        Application app = ProximityTestSupport.reset();
        // The update task keeps its thread looping until the updates stop; give it threads of its own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            // Daemon threads keep a task that is still looping from holding the JVM open after the
            // test ends.
            thread.setDaemon(true);
            return thread;
        }));
        android.location.LocationManager platform = app.getSystemService(android.location.LocationManager.class);
        shadowOf(platform).simulateLocation(stale(gps(52.52, 13.40)));

        // The listener counts started refreshes, keeps the location passed on stop and releases a
        // latch, so the stop can be awaited from the test thread.
        final AtomicInteger starts = new AtomicInteger();
        final AtomicReference<LocationFix> end = new AtomicReference<LocationFix>();
        final CountDownLatch stopped = new CountDownLatch(1);
        LocationFacade facade = LocationClientFactory.createLocationClient(app);
        facade.setLocationUpdateListener(new LocationUpdateListener() {
            @Override
            public void onStartUpdate() {
                starts.incrementAndGet();
            }

            @Override
            public void onStopUpdate(LocationFix endLocation) {
                end.set(endLocation);
                stopped.countDown();
            }
        });
        facade.init();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(52.52, facade.getLastKnownLocation().getLatitude(), 1e-9);
        // Reading the location right after init starts no refresh.
        assertEquals(0, starts.get());

        // Once the refresh interval has passed, the stale fix follows the device until the timeout.
        ((LocationManager) field(LocationClientFacadeImpl.class, "locationManager").get(facade))
                .setLastLocationUpdateDate(System.currentTimeMillis() - 151000);
        // The returned object is kept because the assertion below expects this same instance to be
        // updated in place to 52.60.
        final LocationFix fix = facade.getLastKnownLocation();
        assertEquals(1, starts.get());
        // Updates are requested asynchronously, so the request must exist before the move is
        // simulated, or the new location would reach no listener.
        await("the request for updates", () -> !shadowOf(platform).getLocationRequests(
                android.location.LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(platform).simulateLocation(gps(52.60, 13.50));
        await("the moved fix", () -> fix.getLatitude() == 52.60);
        // The latch still at 1 shows the move arrived while updates were running, not as part of
        // stopping.
        assertEquals(1, stopped.getCount());

        // 25 seconds leaves a margin over the twenty-second update window; the location handed to
        // onStopUpdate carries the moved longitude 13.50.
        assertTrue(stopped.await(25, TimeUnit.SECONDS));
        assertEquals(13.50, end.get().getLongitude(), 1e-9);
    }

    @Test
    public void theNextTaskRunsOnceTheUpdatesStop() throws Exception {
        Application app = ProximityTestSupport.reset();
        LocationClientFacadeImpl facade = dueForRefresh(app);
        facade.getLastKnownLocation();
        await("the request for updates", () -> !shadowOf(app.getSystemService(android.location.LocationManager.class))
                .getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());
        // The plain AsyncTask below is a probe: it completes within five seconds only if the
        // finished update task no longer blocks task execution.
        facade.finishUpdates();

        final CountDownLatch ran = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ran.countDown();
                return null;
            }
        }.execute();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void keepsTheLastFixOnceTheClientDisconnects() throws Exception {
        Application app = ProximityTestSupport.reset();
        LocationClientFacadeImpl facade = dueForRefresh(app);
        // After onDisconnected the simulated move to 52.60 is not taken up, even though a refresh
        // is due, and the stale 52.52 is still returned.
        facade.onDisconnected();
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(gps(52.60, 13.50));

        assertEquals(52.52, facade.getLastKnownLocation().getLatitude(), 1e-9);
    }
}
