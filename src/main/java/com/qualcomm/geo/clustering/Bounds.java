/*
 * Holds a cluster's bounding box as four Degrees values. Only this package can build one, through
 * Cluster.getBounds.
 */
package com.qualcomm.geo.clustering;

import com.qualcomm.geo.Degrees;

/**
 * The box around a cluster's fixes: top and bottom latitudes, left and right longitudes.
 */
public class Bounds {

    /**
     * Largest latitude of the cluster's fixes.
     */
    private final Degrees top;
    private final Degrees left;
    /**
     * Smallest latitude of the cluster's fixes.
     */
    private final Degrees bottom;
    /**
     * Largest longitude; left holds the smallest.
     */
    private final Degrees right;

    Bounds(double top, double left, double bottom, double right) {
        this.top = new Degrees(top);
        this.left = new Degrees(left);
        this.bottom = new Degrees(bottom);
        this.right = new Degrees(right);
    }

    public Degrees getTop() {
        return top;
    }

    public Degrees getLeft() {
        return left;
    }

    public Degrees getBottom() {
        return bottom;
    }

    public Degrees getRight() {
        return right;
    }
}
