package com.drasano.gimbalproximity.core.location.googleplayservices;

import com.drasano.gimbalproximity.core.location.LocationFix;

/**
 * Told when a timed location update starts and when it ends, with the fix it ended with.
 */
public interface LocationUpdateListener {

    void onStartUpdate();

    void onStopUpdate(LocationFix endLocation);
}
