package com.zalsavo.faar.service.location.geofence;

/**
 * The geofence controller: whether geofencing is on, and whether it runs in the background.
 * Both start off.
 */
public class LocationUpdate {

    private volatile boolean enabled;
    private volatile boolean background;

    public void setEnabled(boolean enabled, boolean background) {
        this.enabled = enabled;
        this.background = background;
    }
}
