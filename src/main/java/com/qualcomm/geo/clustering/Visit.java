package com.qualcomm.geo.clustering;

/**
 * One stay at a cluster: from its first fix to its last.
 */
public class Visit {

    private final TimeStamp start;
    private TimeStamp end;

    Visit(TimeStamp start) {
        this.start = start;
        this.end = start;
    }

    void extend(TimeStamp time) {
        end = time;
    }

    public TimeStamp getStart() {
        return start;
    }

    public TimeStamp getEnd() {
        return end;
    }
}
