package com.ralrelix.android.util;

import java.util.TimeZone;

/**
 * The device's wall clock and time zone.
 */
public class Clock {

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
