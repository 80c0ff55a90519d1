/*
 * Reply to a top points-of-interest query, with one record per place in ranking order.
 */
package com.qualcomm.denali.cxsinterface;

/**
 * Ranked points of interest. nStatus: 0 answered, 4 query failed.
 */
public class PointsOfInterestQueryResult {

    public int nTimeStamp;
    public int nConfidence;
    public int nStatus;
    public PointsOfInterestQueryResultRecord[] results;

    public static class PointsOfInterestQueryResultRecord {
        public int id;
        public int numPoints;
        public DenaliLocation Centroid;
        /**
         * Corners of the place's bounding box: topLeft pairs the top latitude with the left
         * longitude, bottomRight the bottom with the right.
         */
        public DenaliLocation topLeft;
        public DenaliLocation bottomRight;
    }

    /** Sizes results to n empty records. */
    public void setResultCount(int n) {
        results = new PointsOfInterestQueryResultRecord[n];
        // Each slot is filled so callers can set fields directly; n of 0 gives an empty array and
        // a negative n throws NegativeArraySizeException.
        for (int i = 0; i < n; i++) results[i] = new PointsOfInterestQueryResultRecord();
    }
}
