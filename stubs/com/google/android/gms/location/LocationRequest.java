/*
 * Stand-in for Google Play Services' com.google.android.gms.location.LocationRequest (not served on
 * Maven Central): only the members the SDK uses.
 */
package com.google.android.gms.location;

/**
 * How often, and how precisely, updates are wanted.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    int priority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The platform providers take no fastest interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
