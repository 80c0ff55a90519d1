package com.qualcomm.denali.cxsinterface;

/**
 * Ranked access points: address (BSSID), SSID and how often each was seen.
 */
public class WifiAccessPointsQueryResult {

    public int nTimeStamp;
    public int nConfidence;
    public int nStatus;
    public WifiAccessPointsQueryResultRecord[] results;

    public static class WifiAccessPointsQueryResultRecord {
        public String address;
        public String SSID;
        public int count;
    }

    /** Sizes results to n empty records. */
    public void setResultCount(int n) {
        results = new WifiAccessPointsQueryResultRecord[n];
        for (int i = 0; i < n; i++) results[i] = new WifiAccessPointsQueryResultRecord();
    }
}
