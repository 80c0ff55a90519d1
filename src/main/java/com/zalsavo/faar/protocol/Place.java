package com.zalsavo.faar.protocol;

/**
 * A place the user may be at: its id, name and centre.
 */
public class Place {

    private Long id;
    private String name;
    private double latitude;
    private double longitude;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
