/*
 * Waits a bounded time for an acceptable fix. Each request removes the previous listener and
 * registers a new one on every named provider. It then blocks the calling thread on a latch that
 * the listener opens when the callback accepts a fix. Fixes arrive on the main looper, so a call
 * made from the main thread blocks their delivery and simply waits out the full time.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.LocationEvent;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Location updates from Android's LocationManager, delivered on the main looper. The updates stay
 * on until stopUpdates() or the next request.
 */
public class LocationUpdater {

    private static final Logger log = ProximityPreferences.createLogger(LocationUpdater.class.getName());

    private final LocationManager locationManager;
    private LocationListener current;

    public LocationUpdater(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Hands each fix of the providers to the callback. Returns once the callback accepts a fix, or
     * after ms.
     */
    public final void requestUpdates(long ms, final LocationCallback callback, List<String> providers) {
        // This is a one-shot latch: the first accepted fix releases the caller, and later
        // countDown calls on a latch already at zero do nothing.
        final CountDownLatch accepted = new CountDownLatch(1);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LocationEvent fix = new LocationEvent(location.getLatitude(), location.getLongitude(),
                        location.getAccuracy(), location.getProvider(), location.getTime());
                if (callback.isFixAcceptable(fix)) {
                    accepted.countDown();
                }
            }
        };
        // Holding the lock through removal, registration and assignment stops stopUpdates() from
        // running in between, which would leave the new listener registered but not recorded in
        // current.
        synchronized (this) {
            stopUpdates();
            for (String provider : providers) {
                // A provider that throws is logged and skipped while the others stay registered;
                // if all fail, the call just waits out ms.
                try {
                    locationManager.requestLocationUpdates(provider, 0L, 0.0F, listener, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // an absent provider, or no permission for it
                    log.warn("No updates from {}", provider, e);
                }
            }
            current = listener;
        }
        // Whether the latch opened or the time ran out is not reported. An interrupt ends the wait
        // early and restores the thread's interrupt flag.
        try {
            accepted.await(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public final synchronized void stopUpdates() {
        if (current != null) {
            locationManager.removeUpdates(current);
            current = null;
        }
    }
}
