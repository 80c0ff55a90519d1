package com.zalsavo.faar.service.location.sensors.impl;

/**
 * One Wi-Fi access point as seen by a scan: signal level (dBm) and time seen (epoch ms).
 */
public class TrackedEntry {

    private final String bssid;
    private final int level;
    private final long timestamp;

    public TrackedEntry(String ssid, String bssid, int frequency, int level, long timestamp) {
        this.bssid = bssid;
        this.level = level;
        this.timestamp = timestamp;
    }

    /** The BSSID. */
    public String getKey() {
        return bssid;
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
