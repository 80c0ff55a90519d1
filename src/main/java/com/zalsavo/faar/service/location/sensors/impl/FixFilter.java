/*
 * Lets every non-null fix through; the source, clock and sampler passed in are not kept.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.geo.FixSource;
import com.zalsavo.faar.service.location.motion.MotionSampler;

/**
 * Decides which fixes FixSelector keeps: every fix there is.
 */
public class FixFilter {

    public FixFilter(FixSource fixSource, Clock clock, MotionSampler sampler) {
    }

    public final boolean accept(LocationEvent fix) {
        // Null is the only case rejected, so any real fix passes whatever its age or accuracy.
        return fix != null;
    }
}
