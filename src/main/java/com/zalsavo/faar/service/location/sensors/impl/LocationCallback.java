package com.zalsavo.faar.service.location.sensors.impl;

import com.zalsavo.faar.service.location.LocationEvent;

/**
 * Takes the fixes a LocationUpdater receives.
 */
public interface LocationCallback {

    /** True when the fix is good enough to stop waiting. */
    boolean isFixAcceptable(LocationEvent fix);
}
