package com.drasano.gimbalproximity.core.location.googleplayservices;

import static com.ralrelix.proximity.ProximityTestSupport.await;
import static com.ralrelix.proximity.ProximityTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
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

    private static Location gps(double latitude, double longitude) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void givesTheLastFixAndFollowsTheDeviceForTwentySeconds() throws Exception {
        Application app = ProximityTestSupport.reset();
        // The update task keeps its thread looping; give it threads of its own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
        android.location.LocationManager platform = app.getSystemService(android.location.LocationManager.class);
        shadowOf(platform).simulateLocation(gps(52.52, 13.40));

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
        assertEquals(0, starts.get());

        // Once the refresh interval has passed, the fix follows the device until the timeout.
        ((LocationManager) field(LocationClientFacadeImpl.class, "locationManager").get(facade))
                .setLastLocationUpdateDate(System.currentTimeMillis() - 151000);
        final LocationFix fix = facade.getLastKnownLocation();
        assertEquals(1, starts.get());
        await("the request for updates", () -> !shadowOf(platform).getLocationRequests(
                android.location.LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(platform).simulateLocation(gps(52.60, 13.50));
        await("the moved fix", () -> fix.getLatitude() == 52.60);
        assertEquals(1, stopped.getCount());

        assertTrue(stopped.await(25, TimeUnit.SECONDS));
        assertEquals(13.50, end.get().getLongitude(), 1e-9);
    }
}
