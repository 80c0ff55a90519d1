package com.zalsavo.faar.service.location.handler;

import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.RequestPolicy;
import com.zalsavo.faar.service.location.sensors.impl.BatterySensorImpl;

/**
 * A pipeline step for the battery; it lets every pass through.
 */
public class BatteryHandler implements RequestPolicy {

    public BatteryHandler(BatterySensorImpl batterySensor, LocationRequester requester) {
    }

    public final void setLocationMonitor(LocationMonitor monitor) {
    }
}
