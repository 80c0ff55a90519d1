/*
 * Picks the location source. When Google Play Services reports itself available, it returns the
 * shared Play Services facade; otherwise it logs and returns null. Any exception while creating
 * the facade is logged and also yields null, so callers must handle a null result.
 */
package com.drasano.gimbalproximity.core.location;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.location.googleplayservices.LocationClientFacadeImpl;
import com.drasano.gimbalproximity.core.location.googleplayservices.LocationUtils;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class LocationClientFactory {
    
    static {
        ProximityPreferences.createLogger(LocationClientFactory.class.getName());
    }

    private static final Logger logger = ProximityPreferences.createLogger(LocationClientFactory.class.getName());
	
	public static LocationFacade createLocationClient(Context context) {
	    LocationFacade location = null;
	    try {
	        if(LocationUtils.isGooglePlayServicesConnected(context)) {
	            location = LocationClientFacadeImpl.getLocationClient(context);
	        }  else {
	            logger.info("Google Play Services Not Available, Using Platfrom API");
	        }
	        
	    } catch ( Exception e) {
	        logger.error("Exception Getting the Location Client:" + e);
	    }
	    
        // This is still null unless the Play Services check passed and getLocationClient returned
        // normally.
        return location;
	}

}
