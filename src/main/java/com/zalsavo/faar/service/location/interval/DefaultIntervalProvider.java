package com.zalsavo.faar.service.location.interval;

import com.zalsavo.faar.service.location.state.TrackingState;

/**
 * The default tracking parameters.
 */
public class DefaultIntervalProvider extends TrackingState {
}
