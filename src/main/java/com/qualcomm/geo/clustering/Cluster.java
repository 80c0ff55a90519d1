/*
 * Accumulates fixes and visits for one place. add keeps running sums and extremes, so the centroid
 * and bounds are computed on request without storing the fixes. ClusterSet calls add for every fix
 * and addVisit when a new stay begins.
 */
package com.qualcomm.geo.clustering;

import com.qualcomm.geo.Coordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby fixes taken as one place: their mean position, their bounding box and the visits made.
 */
public class Cluster {

    private final List<Visit> visits = new ArrayList<Visit>();
    private int fixes;
    private double latSum, lonSum;
    /**
     * Starting values are the inverse extremes, so the first fix sets all four edges to its own
     * position.
     */
    private double top = -90, bottom = 90, left = 180, right = -180;

    void add(Coordinate c) {
        double lat = c.getLatitude().getValue();
        double lon = c.getLongitude().getValue();
        fixes++;
        latSum += lat;
        lonSum += lon;
        top = Math.max(top, lat);
        bottom = Math.min(bottom, lat);
        left = Math.min(left, lon);
        right = Math.max(right, lon);
    }

    void addVisit(Visit visit) {
        visits.add(visit);
    }

    public List<Visit> getVisits() {
        return visits;
    }

    public int getVisitCount() {
        return visits.size();
    }

    /** The mean of the cluster's fixes. */
    public Coordinate getCentroid() {
        // Example: fixes at latitudes 10 and 12 give 22 / 2 = 11; with no fixes it returns NaN
        // from 0.0 / 0.
        return new Coordinate(latSum / fixes, lonSum / fixes);
    }

    public Bounds getBounds() {
        // With no fixes added, this returns the inverted starting box, top -90 below bottom 90.
        return new Bounds(top, left, bottom, right);
    }
}
