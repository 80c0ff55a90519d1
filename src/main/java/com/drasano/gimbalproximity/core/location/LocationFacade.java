package com.drasano.gimbalproximity.core.location;

import com.drasano.gimbalproximity.core.location.googleplayservices.LocationUpdateListener;

/**
 * The device's location as the sightings need it.
 */
public interface LocationFacade {

    void init();

    void setLocationUpdateListener(LocationUpdateListener listener);

    /** The latest fix, or null before the first one. */
    LocationFix getLastKnownLocation();
}
