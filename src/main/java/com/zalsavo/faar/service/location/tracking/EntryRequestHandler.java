package com.zalsavo.faar.service.location.tracking;

import com.zalsavo.faar.service.location.RequestPolicy;
import com.zalsavo.faar.service.location.handler.LocationRequester;
import com.zalsavo.faar.service.location.motion.MotionSampler;

/**
 * A pipeline step for entry-driven requests; it lets every pass through.
 */
public class EntryRequestHandler implements RequestPolicy {

    public EntryRequestHandler(MotionSampler sampler, LocationRequester requester) {
    }
}
