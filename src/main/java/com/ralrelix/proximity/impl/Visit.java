package com.ralrelix.proximity.impl;

import java.util.Date;

/**
 * A visit to one transmitter, as handed to the app's VisitListener: when it started, when the
 * transmitter was last seen and the dwell time in seconds.
 */
public class Visit {

    private final Date startTime;
    private final Date lastUpdateTime;
    private final long dwellTime;
    private final TransmitterInternal transmitter;

    public Visit(Date startTime, Date lastUpdateTime, long dwellTime, TransmitterInternal transmitter) {
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.dwellTime = dwellTime;
        this.transmitter = transmitter;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * The transmitter visited.
     */
    public TransmitterInternal getTransmitter() {
        return transmitter;
    }

    @Override
    public String toString() {
        return "Visit[transmitter " + (transmitter == null ? null : transmitter.getIdentifier()) + ", start " + startTime
                + ", last update " + lastUpdateTime + ", dwell " + dwellTime + " s]";
    }
}
