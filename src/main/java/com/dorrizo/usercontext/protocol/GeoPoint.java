package com.dorrizo.usercontext.protocol;

/**
 * A position in degrees; reads as "latitude,longitude".
 */
public class GeoPoint {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
