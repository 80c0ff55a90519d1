package com.zalsavo.faar.service.location;

import com.zalsavo.faar.service.location.state.TrackingState;

import java.util.List;

/**
 * One step of the hub's pipeline. In a pass each policy in turn may veto the location request;
 * afterwards every policy is told when the pass ended without a request and may adjust the
 * monitor's interval.
 */
public interface RequestPolicy {

    /** The pass ended without a location request. */
    default void onIdle(TrackingState state) {
    }

    /** False stops the pass: no location is requested. */
    default boolean accept(TrackingState state, List<LocationCandidate> candidates) {
        return true;
    }

    /** Runs after each pass, to adjust the monitor's next interval. */
    default void applyNightThrottle(TrackingState state) {
    }
}
