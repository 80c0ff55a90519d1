package com.zalsavo.faar.service.location.sensors;

public interface BatterySensor {

    /** Fraction of a full charge. */
    float getBatteryLevel();

    /** Charging and full. */
    boolean isBatteryFull();
}
