package com.drasano.gimbalproximity.core;

import android.app.Application;
import android.content.Context;

import com.ralrelix.proximity.ProximityAppInfo;
import com.ralrelix.proximity.ProximityListener;

/**
 * Contract for the Proximity Manager. ProximityInternalWrapper checks requirements and then hands
 * the call to ProximityInternalImpl, which does the work.
 */
public interface ProximityInternal {

	/** Interface for the Proximity Manager public methods. */

	/** Initializes the Proximity Manager with the application credentials. */
	void initialize(Context context, String applicationId, String applicationSecret);


	/** Starts the internal Proximity manager services. */
	void startService(ProximityListener listener);

	/** Stops the internal Proximity manager services. */
	void stopService();

	void enableLocationUpdates();
	void disableLocationUpdates();
	
	/**
	 * Returns the registration data held by the service manager.
	 */
	ProximityAppInfo currentAppInfo();
	void deleteVisitsAndSightings();
	void optimizeBTScanningInForeground(Application application);
}
