package com.zalsavo.faar.service.location.history;

import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.RequestPolicy;

/**
 * The first pipeline step; it lets every pass through.
 */
public class LocationHistory implements RequestPolicy {

    public final void setLocationMonitor(LocationMonitor monitor) {
    }
}
