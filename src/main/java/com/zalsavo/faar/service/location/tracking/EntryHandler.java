package com.zalsavo.faar.service.location.tracking;

import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.RequestPolicy;
import com.zalsavo.faar.service.location.motion.MotionSampler;

/**
 * A pipeline step for the Wi-Fi entries; it lets every pass through.
 */
public class EntryHandler implements RequestPolicy {

    public EntryHandler(MotionSampler sampler) {
    }

    public final void setLocationMonitor(LocationMonitor monitor) {
    }
}
