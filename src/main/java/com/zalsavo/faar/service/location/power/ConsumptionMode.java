package com.zalsavo.faar.service.location.power;

/**
 * How much battery location tracking may use.
 */
public enum ConsumptionMode {
    NORMAL,
    ULTRA_LOW_BATTERY_CONSUMPTION
}
