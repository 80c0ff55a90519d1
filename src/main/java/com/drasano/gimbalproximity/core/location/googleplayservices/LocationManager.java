/*
 * Decides when the facade may start a new location update and whether a fix is good enough. It
 * keeps the time of the last attempt and a minimum gap in seconds, and it judges a fix by its age
 * and accuracy against the limits in LocationUtils.
 */
package com.drasano.gimbalproximity.core.location.googleplayservices;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class LocationManager {
    
    private int minTimeBetweenUpdates;    
    private long lastUpdateTime = 0;
    private boolean updatesEnabled;
    
    public LocationManager (int minTimeBetweenUpdates, boolean updatesEnabled) {
        this.minTimeBetweenUpdates  = minTimeBetweenUpdates;
        this.updatesEnabled = updatesEnabled;
    }
    
    public boolean isLocationUpdateOutOfDate() {
        // Elapsed seconds come out negative. For example, with a gap of 150 and a last update 200
        // s ago, -200 < -150, so it is out of date. The initial lastUpdateTime of 0 makes the
        // first check out of date.
        long timeElapsed = (lastUpdateTime - System.currentTimeMillis()) / LocationUtils.MILLISECONDS_PER_SECOND;
        return timeElapsed < (-1 * minTimeBetweenUpdates);
    }
    
    public boolean shouldRequestNewLocation() {
        boolean should = false;
        if (updatesEnabled) {
            if (isLocationUpdateOutOfDate()) {
                should = true;
            }
        }
        return should;
    }
    
    public void setLastLocationUpdateDate(long lastUpdate) {
        lastUpdateTime = lastUpdate;
    }
    
    final void markLocationFresh() {
        setLastLocationUpdateDate(System.currentTimeMillis());
        // The constant is compared with itself, so this branch runs on each call and the gap
        // becomes 3 * 60 = 180 seconds.
        if(LocationUtils.LOCATION_LEVEL_HIGH == LocationUtils.LOCATION_LEVEL_HIGH) {
            setMinTimeBetweenLocationUpdates(LocationUtils.LOCATION_LOW_BATTERY_TIMEOUT_IN_SECONDS);
        }
    }

    final boolean isLocationValid(long time, float accuracy) {
        boolean valid = false;
        if (LocationUtils.LOCATION_LEVEL_HIGH == LocationUtils.LOCATION_LEVEL_HIGH) {
            valid = isAccurateLocation(time, accuracy);
        }
        return valid;
    }
    public void setMinTimeBetweenLocationUpdates(int minTime) {
        minTimeBetweenUpdates = minTime;
    }
    
    public int getMinTimeBetweenLocationUpdates() {
        return minTimeBetweenUpdates;
    }


    public boolean isAccurateLocation(long timeSeen, float accuracy) {
        boolean includeInMeasuement =false; // don't include in measurement

        // Age is in seconds, negative for past fixes and truncated toward zero. A fix 20 s old
        // with accuracy 50 gives -20 > -30 and 50 < 70, so it counts; a fix 31 s old gives -31 and
        // fails.
        long timeElapsed = (timeSeen - System.currentTimeMillis()) / LocationUtils.MILLISECONDS_PER_SECOND;
        boolean isRecent = timeElapsed > LocationUtils.ACCURACY_TIME_INTERVAL_SINCENOW ;

        //only accept if it is recent and accurate
        if ( isRecent && accuracy < LocationUtils.ACCURACY_LIMIT) {
            includeInMeasuement = true;
        }
        return includeInMeasuement;

    }
    
    static {
        ProximityPreferences.createLogger(LocationManager.class.getName());
    }
}
