/*
 * Keeps, for each payload string, a sliding window of its most recent RSSI readings and reports
 * their integer mean. A call to addSample appends one reading, first replacing any reading above
 * -25 with the payload's previous stored value, and drops the oldest entry once the window grows
 * past capacity; getAverageRssi sums whatever the window holds.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RssiAverager {

    /**
     * Window length per payload; with 0 each list is emptied right after every add, so the average
     * stays 0.
     */
    private int capacity;
    private Map<String, List<Integer>> rssiHistory;

    static {
        ProximityPreferences.createLogger(RssiAverager.class.getSimpleName());
    }

    public RssiAverager(int capacity) {
        this.capacity = capacity;
        rssiHistory = new HashMap<String, List<Integer>>();
    }
    
    public final void addSample(String payload, int rssi) {
        List<Integer> payloadHistory = null;
        
        if ( rssiHistory.containsKey(payload)) {
            payloadHistory = rssiHistory.get(payload);
        } else {
            payloadHistory = new ArrayList<Integer>();
            rssiHistory.put(payload, payloadHistory);
        }
        
        // Filter out anomalous readings
        if ( rssi > -25 ) {
            
            // Search for a previous value
            if ( payloadHistory.isEmpty() ) {
                rssi = Integer.valueOf(rssi);
            } else {
                // With history [-70], a reading of -20 is stored as -70; with no history the
                // reading is kept as it is.
                Integer previousValue = payloadHistory.get(payloadHistory.size() - 1);
                rssi = Integer.valueOf(previousValue);
            }
        }
        
        // Add to the history, pump out old values
        payloadHistory.add(rssi);
        if ( payloadHistory.size() > capacity ) {
            payloadHistory.remove(0);
        }
        
    }
    
    public final int getAverageRssi(String payload) {
        if (payload == null 
                || rssiHistory.get(payload) == null) {
            return 0;
        }
        
        List<Integer> samples = rssiHistory.get(payload);        
        int numSamples = 0;
        int totalSample = 0;
        
        if ( samples != null && samples.isEmpty() == false ) {
            numSamples = samples.size();
            for ( int rssi : samples ) {
                totalSample += rssi;
            }
            
            // Integer division truncates toward zero: [-70, -70, -80] sums to -220 and yields -73.
            return totalSample / numSamples;
        }
        
        return 0;
    }
    
    
}
