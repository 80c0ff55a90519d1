package com.zalsavo.faar.service.location.handler;

import com.zalsavo.faar.service.location.LocationCandidate;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.RequestPolicy;
import com.zalsavo.faar.service.location.state.TrackingState;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers in order, the requester last. A pass asks each handler in turn; the first that
 * declines ends it without a location request. Then every handler may adjust the interval.
 */
public class HandlerPipeline {

    private final List<RequestPolicy> handlers;
    private final LocationRequester requester;
    private final TrackingState state;
    private final TrackingState defaults;

    public HandlerPipeline(List<RequestPolicy> handlers, LocationRequester requester,
            ClockHandler clockHandler, TrackingState state, TrackingState defaults) {
        this.handlers = handlers;
        this.requester = requester;
        this.state = state;
        this.defaults = defaults;
    }

    /**
     * One pass. With a queued fix the requester refines it; without one it asks for a fresh fix.
     */
    public final void run(LocationEvent queued) {
        List<LocationCandidate> candidates = new ArrayList<LocationCandidate>();
        boolean requested = true;
        for (RequestPolicy handler : handlers) {
            if (handler == requester && queued != null) {
                requester.refine(queued);
            } else if (!handler.accept(state, candidates)) {
                requested = false;
                break;
            }
        }
        for (RequestPolicy handler : handlers) {
            if (!requested) {
                handler.onIdle(state);
            }
            handler.applyNightThrottle(state);
        }
    }

    /** Six default intervals. */
    public final long getMaxInterval() {
        return 6 * defaults.getInterval();
    }
}
