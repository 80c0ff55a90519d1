/*
 * Immutable location fix: all five values are final and set only by the constructor. The
 * constructor checks none of them, so a null provider or a negative accuracy passes through, and
 * the getters return the values unchanged.
 */
package com.zalsavo.faar.service.location;

/**
 * One location fix: position, accuracy in metres, provider and time (epoch ms).
 */
public class LocationEvent {

    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final String provider;
    private final long time;

    public LocationEvent(double latitude, double longitude, float accuracy, String provider, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.provider = provider;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // For provider "gps" at 1.5, 2.5 with accuracy 10.0 and time 1000, this gives gps(1.5,2.5
        // ±10.0m @1000). A null provider prints as null.
        return provider + "(" + latitude + "," + longitude + " ±" + accuracy + "m @" + time + ")";
    }
}
