/*
 * Pairs a position with the time it was taken; ClusterSet.build reads both, using the coordinate
 * to pick a cluster and the time to start or extend a visit.
 */
package com.qualcomm.geo.clustering;

import com.qualcomm.geo.Coordinate;

/**
 * A position with the time it was taken.
 */
public class TimedCoordinate {

    private final Coordinate coordinate;
    private final TimeStamp timeStamp;

    public TimedCoordinate(Coordinate coordinate, TimeStamp timeStamp) {
        this.coordinate = coordinate;
        this.timeStamp = timeStamp;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public TimeStamp getTimeStamp() {
        return timeStamp;
    }
}
