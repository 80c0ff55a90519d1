package com.zalsavo.faar.service.location.motion;

import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.location.EntryChangeListener;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.geo.FixSource;

/**
 * Keeps the last two positions. Known access points still in sight mean the device has stayed
 * at its last fix until now.
 */
public class MotionSampler implements LocationListener, EntryChangeListener {

    private final Clock clock;
    private LocationEvent previous;
    private LocationEvent last;

    public MotionSampler(Clock clock, FixSource fixSource) {
        this.clock = clock;
    }

    @Override
    public final synchronized void onLocation(LocationEvent fix) {
        previous = last;
        last = fix;
    }

    @Override
    public final synchronized void onEntriesChanged() {
        if (last != null) {
            onLocation(new LocationEvent(last.getLatitude(), last.getLongitude(), last.getAccuracy(),
                    last.getProvider(), clock.currentTimeMillis()));
        }
    }

    /** The previous and the last position, either null when not yet known. */
    final synchronized LocationEvent[] getPositions() {
        return new LocationEvent[] { previous, last };
    }
}
