package com.dorrizo.usercontext.protocol;

/**
 * A private point of interest of the user, around its center.
 */
public class PrivatePointOfInterest {

    private GeoPoint center;

    public GeoPoint getCenter() {
        return center;
    }
}
