package com.qualcomm.geo.clustering;

import com.qualcomm.geo.Coordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Groups time-ordered fixes into places. A fix joins the cluster with the nearest centroid within
 * RADIUS_M, else starts a new one; a cluster's index is the order in which it was found. A visit
 * is a run of consecutive fixes in the same cluster.
 */
public class ClusterSet {

    static final double RADIUS_M = 100.0;

    private final List<Cluster> clusters = new ArrayList<Cluster>();

    /** Clusters the TimedCoordinates the iterator yields, in time order. */
    public void build(Iterator fixes) {
        Cluster current = null;
        Visit visit = null;
        while (fixes.hasNext()) {
            TimedCoordinate fix = (TimedCoordinate) fixes.next();
            Cluster cluster = nearest(fix.getCoordinate());
            if (cluster == null) {
                cluster = new Cluster();
                clusters.add(cluster);
            }
            cluster.add(fix.getCoordinate());
            if (cluster == current) {
                visit.extend(fix.getTimeStamp());
            } else {
                visit = new Visit(fix.getTimeStamp());
                cluster.addVisit(visit);
                current = cluster;
            }
        }
    }

    private Cluster nearest(Coordinate c) {
        Cluster best = null;
        double bestDistance = RADIUS_M;
        for (Cluster cluster : clusters) {
            double d = cluster.getCentroid().distanceTo(c);
            if (d <= bestDistance) {
                best = cluster;
                bestDistance = d;
            }
        }
        return best;
    }

    public int size() {
        return clusters.size();
    }

    public Cluster get(int index) {
        return clusters.get(index);
    }
}
