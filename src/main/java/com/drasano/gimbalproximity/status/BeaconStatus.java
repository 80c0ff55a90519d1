package com.drasano.gimbalproximity.status;

/**
 * Status readings of beacons by service id. Nothing records readings, so there are none.
 */
public final class BeaconStatus {

    private BeaconStatus() {
    }

    public static Integer getBatteryLevel(String serviceId) {
        return null;
    }

    public static Integer getTemperature(String serviceId) {
        return null;
    }
}
