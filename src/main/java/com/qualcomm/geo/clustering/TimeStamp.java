package com.qualcomm.geo.clustering;

/**
 * A unix time in seconds with the local time zone offset (seconds) in force then.
 */
public class TimeStamp {

    private final int seconds;
    private final int offset;

    public TimeStamp(int seconds, int offset) {
        this.seconds = seconds;
        this.offset = offset;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getOffset() {
        return offset;
    }
}
