package com.zalsavo.faar.service.location.rate;

import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.RequestPolicy;
import com.fenrirel.profiling.RollingCounter;

/**
 * A pipeline step for the request rate; it lets every pass through.
 */
public class RateHandler implements RequestPolicy {

    public RateHandler(RollingCounter counter) {
    }

    public final void setLocationMonitor(LocationMonitor monitor) {
    }
}
