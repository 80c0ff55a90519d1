package com.zalsavo.faar.service.location.handler;

import com.ralrelix.android.util.Clock;

/**
 * Held by the pipeline; nothing is called on it.
 */
public class ClockHandler {

    public ClockHandler(Clock clock) {
    }
}
