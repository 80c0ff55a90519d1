package com.zalsavo.faar.service.location;

import com.zalsavo.faar.service.location.handler.HandlerPipeline;

/**
 * What the monitor drives: each call runs one pass of the handler pipeline.
 */
public class LocationHub {

    private final HandlerPipeline pipeline;

    public LocationHub(HandlerPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /** A pass that asks for a fresh fix. */
    public final void refresh() {
        pipeline.run(null);
    }

    /** The same pass, run at once for an immediate request. */
    public final void refreshImmediately() {
        pipeline.run(null);
    }

    /** A pass for a queued fix, which is refined instead of asking for a new one. */
    public final void handle(LocationEvent fix) {
        pipeline.run(fix);
    }

    /** The longest interval (ms) a handler may raise the monitor's interval to. */
    public final long getMaxInterval() {
        return pipeline.getMaxInterval();
    }

    public final void setAirplaneModeController(AirplaneModeController controller) {
    }
}
