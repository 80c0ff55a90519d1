package com.zalsavo.faar.service.location.handler;

import com.zalsavo.faar.service.location.RequestPolicy;

/**
 * The polling step of the pipeline; it lets every pass through.
 */
public class PollingHandler implements RequestPolicy {

    public PollingHandler(byte ignored) {
    }
}
