/*
 * Estimates speed as the straight-line distance between the sampler's previous and last positions,
 * divided by the time between them. Both positions come from one synchronized call, so they form a
 * matching pair; the clock and fix source are not kept.
 */
package com.zalsavo.faar.service.location.motion;

import android.location.Location;

import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.geo.FixSource;

/**
 * The speed (m/s) between the sampler's last two positions.
 */
public class SpeedEstimator {

    private final MotionSampler sampler;

    public SpeedEstimator(Clock clock, MotionSampler sampler, FixSource fixSource) {
        this.sampler = sampler;
    }

    /** 0 until two positions a time apart are known. */
    public final double getSpeed() {
        LocationEvent[] positions = sampler.getPositions();
        // The sampler only fills previous from a non-null last, so a known first position means
        // the second is known too; times that do not increase also return 0, which avoids dividing
        // by zero.
        if (positions[0] == null || positions[1].getTime() <= positions[0].getTime()) {
            return 0.0D;
        }
        float[] metres = new float[1];
        Location.distanceBetween(positions[0].getLatitude(), positions[0].getLongitude(),
                positions[1].getLatitude(), positions[1].getLongitude(), metres);
        // Times are epoch milliseconds, hence the factor 1000: 50 m over 10000 ms gives 5 m/s.
        return metres[0] * 1000.0D / (positions[1].getTime() - positions[0].getTime());
    }

    /** km/h to m/s. */
    public static double convertSpeed(double kilometresPerHour) {
        return kilometresPerHour / 3.6D;
    }
}
