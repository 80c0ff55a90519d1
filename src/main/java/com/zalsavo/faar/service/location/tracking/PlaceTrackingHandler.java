package com.zalsavo.faar.service.location.tracking;

import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.RequestPolicy;
import com.zalsavo.faar.service.location.sensors.ArrivalTimeEstimator;
import com.zalsavo.faar.service.location.state.TrackingState;

/**
 * After each pass, lets the monitor wait until the nearest place could be reached.
 */
public class PlaceTrackingHandler implements RequestPolicy {

    private final ArrivalTimeEstimator estimator;
    private LocationMonitor monitor;

    public PlaceTrackingHandler(ArrivalTimeEstimator estimator) {
        this.estimator = estimator;
    }

    /** No place to reach leaves the interval alone. */
    @Override
    public final void applyNightThrottle(TrackingState state) {
        int seconds = estimator.findNearestPlace(state);
        if (seconds != Integer.MAX_VALUE) {
            monitor.clampInterval(seconds * 1000L);
        }
    }

    public final void setLocationMonitor(LocationMonitor monitor) {
        this.monitor = monitor;
    }
}
