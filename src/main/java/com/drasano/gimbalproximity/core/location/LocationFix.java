/*
 * Mutable, lock-guarded copy of an Android Location's time, accuracy and coordinates, so one
 * object can be refreshed as new fixes arrive.
 */
package com.drasano.gimbalproximity.core.location;

import android.location.Location;

/**
 * One position: latitude, longitude, accuracy (m) and time (ms); update overwrites it in place.
 */
public class LocationFix {

    private long time;
    private float accuracy;
    private double latitude;
    private double longitude;

    public LocationFix(Location location) {
        update(location);
    }

    /**
     * The fields are written under the object's lock, so a single getter never sees a half-written
     * value. Separate getter calls can still straddle an update and mix two fixes. The location
     * must be non-null.
     */
    public final synchronized void update(Location location) {
        time = location.getTime();
        accuracy = location.getAccuracy();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public final synchronized long getTime() {
        return time;
    }

    public final synchronized float getAccuracy() {
        return accuracy;
    }

    public final synchronized double getLatitude() {
        return latitude;
    }

    public final synchronized double getLongitude() {
        return longitude;
    }
}
