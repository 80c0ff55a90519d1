package com.zalsavo.faar.service.location.handler;

import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.RequestPolicy;

/**
 * A pipeline step for triggered requests; it lets every pass through.
 */
public class TriggerHandler implements RequestPolicy {

    public TriggerHandler(LocationRequester requester) {
    }

    public final void setLocationMonitor(LocationMonitor monitor) {
    }
}
