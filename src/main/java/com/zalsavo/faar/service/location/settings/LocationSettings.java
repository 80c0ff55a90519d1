/*
 * Decides whether location uses high accuracy by asking the shared tracking state for its
 * consumption mode; the Wi-Fi monitor and properties are not kept.
 */
package com.zalsavo.faar.service.location.settings;

import com.zalsavo.faar.service.location.power.ConsumptionMode;
import com.zalsavo.faar.service.location.sensors.WifiMonitor;
import com.zalsavo.faar.service.location.state.TrackingState;
import com.zalsavo.faar.service.util.UserContextProperties;

/**
 * Location settings: high accuracy unless the battery asks for ultra-low consumption.
 */
public class LocationSettings {

    private final TrackingState state;

    public LocationSettings(WifiMonitor wifiMonitor, UserContextProperties properties, TrackingState state) {
        this.state = state;
    }

    public final boolean isHighAccuracy() {
        // The battery is read through the state on every call, so the answer follows the charge; a
        // state without a context always gives high accuracy.
        return state.getConsumptionMode() != ConsumptionMode.ULTRA_LOW_BATTERY_CONSUMPTION;
    }
}
