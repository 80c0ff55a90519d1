/*
 * Holds a latitude and longitude and measures the distance between two points. distanceTo projects
 * both points onto a flat plane scaled at their mean latitude, which ClusterSet relies on for its
 * 100 m joining radius.
 */
package com.qualcomm.geo;

/**
 * A point on the earth, in degrees.
 */
public class Coordinate {

    private static final double EARTH_RADIUS_M = 6371000.0;

    private final Degrees latitude;
    private final Degrees longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = new Degrees(latitude);
        this.longitude = new Degrees(longitude);
    }

    public Degrees getLatitude() {
        return latitude;
    }

    public Degrees getLongitude() {
        return longitude;
    }

    /** Distance in metres (equirectangular, close enough for a few kilometres). */
    public double distanceTo(Coordinate other) {
        // Longitude degrees shrink by cos(mean latitude): at 60 degrees north, 0.001 degrees of
        // longitude is about 55.6 m instead of about 111.2 m.
        double meanLat = Math.toRadians((latitude.getValue() + other.latitude.getValue()) / 2);
        double dLat = Math.toRadians(other.latitude.getValue() - latitude.getValue());
        double dLon = Math.toRadians(other.longitude.getValue() - longitude.getValue()) * Math.cos(meanLat);
        // Example: 0.001 degrees of latitude gives 6371000 × 0.00001745 ≈ 111.2 m.
        return EARTH_RADIUS_M * Math.sqrt(dLat * dLat + dLon * dLon);
    }
}
