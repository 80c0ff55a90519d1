/*
 * Holds the constants shared by the location classes (request intervals, the update timeout,
 * accuracy and age limits, and level names). It also has two helpers: one formats a Location as
 * "latitude,longitude", and one checks whether Google Play Services is present and available.
 */
package com.drasano.gimbalproximity.core.location.googleplayservices;

import android.content.Context;
import android.location.Location;

import com.ralrelix.logging.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public final class LocationUtils {
    
    static {
        ProximityPreferences.createLogger(LocationUtils.class.getName());
    }

    private static final Logger logger = ProximityPreferences.createLogger(LocationUtils.class.getName());

    public static final String 
        SHARED_PREFERENCES = "com.example.android.location.SHARED_PREFERENCES",
        KEY_UPDATES_REQUESTED = "com.example.android.location.KEY_UPDATES_REQUESTED";

    public static final int
        CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000,
        MILLISECONDS_PER_SECOND = 1000,
        UPDATE_INTERVAL_IN_SECONDS = 5,
        FAST_CEILING_IN_SECONDS = 1,
        

        // Location Updates
        
        LOCATION_MEDIUM_BATTERY_TIMEOUT_IN_SECONDS = 3 * 60,
        LOCATION_LOW_BATTERY_TIMEOUT_IN_SECONDS = 3 * 60,
        ACCURACY_LIMIT = 70,
        ACCURACY_TIME_INTERVAL_SINCENOW = - 30;

    /**
     * From the ints above, the request interval is 1000 * 5 = 5000 ms and the fastest interval is
     * 1000 * 1 = 1000 ms. The 20 s timeout is converted to milliseconds where the facade schedules
     * its timer.
     */
    public static final long 
        UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS,
        FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS,
        
        LOCATION_TIMEOUT_INTERVAL_IN_SECONDS = 20;
    
    public static final String EMPTY_STRING = new String();
    
    /**
     * A location at 37.5, -122.25 yields "37.5,-122.25"; a null location gives EMPTY_STRING.
     */
    public static String getLatLng(Context context, Location location) {
        if (location != null) {
            return String.format("%s,%s", 
                    location.getLatitude(), 
                    location.getLongitude());
        }
        else {
            return EMPTY_STRING;
        }
    }
    
    public static final String
        LOCATION_LEVEL_HIGH = "proximity.location.high",
        LOCATION_LEVEL_MEDIUM = "proximity.location.medium",
        LOCATION_LEVEL_LOW = "proximity.location.low";

    /**
     * Returns true only when the Play Services class can be loaded and the availability check
     * returns SUCCESS; any other status code counts as not connected.
     */
    public static boolean isGooglePlayServicesConnected(Context context) {
        boolean connected = false;
        
        if(hasPlayServicesClass()) {
            int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (statusCode == ConnectionResult.SUCCESS) {
                connected = true;
            }
        } 
        
        return connected;
    }
    
    private static boolean hasPlayServicesClass() {
        boolean hasClass = false;
        try {
            // Looking the class up by name turns its absence into a logged ClassNotFoundException
            // and a false result.
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            hasClass = true;
        } catch (ClassNotFoundException e) {
            logger.info("GOOGLE Play Services Unavailable");
        }
        
        return hasClass;
    }

}
