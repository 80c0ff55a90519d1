/*
 * Reply to a single point-of-interest lookup. The status constructor is for misses and leaves N at
 * 0 and centroid and bounds null. The other constructor leaves nStatus at its default 0, which
 * reads as found.
 */
package com.qualcomm.denali.cxsinterface;

/**
 * One point of interest: status (0 found, 2 none), visit count, centroid and bounds.
 */
public class PointOfInterestInfo {

    public int nStatus;
    /**
     * Count of visits, matching the N column of the clusters table.
     */
    public int N;
    public DenaliLocation centroid;
    public DenaliBounds bounds;

    public PointOfInterestInfo(int status) {
        nStatus = status;
    }

    public PointOfInterestInfo(int n, DenaliLocation centroid, DenaliBounds bounds) {
        this.N = n;
        this.centroid = centroid;
        this.bounds = bounds;
    }

    /**
     * Box edges in degrees: top and bottom are latitudes, left and right longitudes, as in the
     * clustering Bounds.
     */
    public static class DenaliBounds {
        public double dTop;
        public double dLeft;
        public double dBottom;
        public double dRight;

        public DenaliBounds(double top, double left, double bottom, double right) {
            dTop = top;
            dLeft = left;
            dBottom = bottom;
            dRight = right;
        }
    }

    /** One stay: times in unix seconds, offsets in seconds, times of week in seconds. */
    public static class PointOfInterestVisit {
        public int id;
        public int startTime;
        public int startTimeOffset;
        /**
         * Seconds since the start of the week; the end value can be smaller than the start for a
         * stay across the week boundary.
         */
        public int startTimeOfWeek;
        public int endTime;
        public int endTimeOffset;
        public int endTimeOfWeek;

        public int getStartTimeOfWeek() {
            return startTimeOfWeek;
        }

        public int getEndTimeOfWeek() {
            return endTimeOfWeek;
        }
    }
}
