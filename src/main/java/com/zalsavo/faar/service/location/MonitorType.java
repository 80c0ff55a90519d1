package com.zalsavo.faar.service.location;

/**
 * What an alarm is set for; its name ends the alarm's broadcast action.
 */
public enum MonitorType {
    LOCATION
}
