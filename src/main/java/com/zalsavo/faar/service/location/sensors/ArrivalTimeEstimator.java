package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.EntryChangeListener;
import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.state.TrackingState;

public interface ArrivalTimeEstimator extends LocationListener, EntryChangeListener {

    /** Seconds until the nearest place may be reached; Integer.MAX_VALUE when none qualifies. */
    int findNearestPlace(TrackingState state);
}
