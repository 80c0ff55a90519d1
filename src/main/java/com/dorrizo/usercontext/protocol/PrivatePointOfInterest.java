package com.dorrizo.usercontext.protocol;

import com.fenrirel.location.GeoPoint;

/**
 * A private point of interest of the user, around its center.
 */
public class PrivatePointOfInterest {

    private GeoPoint center;

    public GeoPoint getCenter() {
        return center;
    }
}
