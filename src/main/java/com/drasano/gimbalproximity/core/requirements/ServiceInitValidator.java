/*
 * Throws ProximityNotInitializedException unless ProximityInitState reports initialization, so any
 * return is true, matching the other validators, which also return true or throw.
 */
package com.drasano.gimbalproximity.core.requirements;

import com.drasano.gimbalproximity.core.app.ProximityInitState;
import com.drasano.gimbalproximity.core.exceptions.ProximityNotInitializedException;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class ServiceInitValidator {

    private static final com.ralrelix.logging.Logger log = ProximityPreferences.createLogger(ServiceInitValidator.class.getSimpleName());

    public static boolean validate(){
    	
    	boolean serviceInitialized = ProximityInitState.isInitialized();
    	if(!serviceInitialized){
    		log.debug("Proximity service is not initialized");
    		throw new ProximityNotInitializedException();
    	}
    	
    	return serviceInitialized;
    }
}
