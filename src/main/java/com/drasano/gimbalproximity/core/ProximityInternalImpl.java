/*
 * Carries out each proximity operation by checking required arguments and forwarding to the
 * ProximityServiceManager singleton, whose getInstance call comes first in most methods so the
 * single instance exists before its static helpers run. initialize stores the app ID and secret in
 * preferences and starts the package's service, and it is the call that gives ApplicationHolder
 * the context that later calls read back.
 */
package com.drasano.gimbalproximity.core;

import android.app.Application;
import android.content.Context;

import com.ralrelix.proximity.ProximityAppInfo;
import com.ralrelix.proximity.ProximityListener;
import com.drasano.gimbalproximity.core.manager.ProximityServiceManager;
import com.zalsavo.faar.service.validation.ArgumentValidator;

/** Default ProximityInternal implementation backed by ProximityServiceManager. */

public final class ProximityInternalImpl implements ProximityInternal {


	@Override
	public final void initialize(Context context, String applicationId, String applicationSecret) {
        ArgumentValidator.checkArgument(context, "Application Context cannot be null");
        ArgumentValidator.checkArgument(applicationId, "Application ID cannot be empty");
        ArgumentValidator.checkArgument(applicationSecret, "Application Secret cannot be empty");

        ProximityServiceManager.getInstance();
		ProximityServiceManager.start(context, applicationId, applicationSecret);
	}

	@Override
	public final void startService(ProximityListener callback) {
		ArgumentValidator.checkArgument(callback, "ProximityServiceCallback cannot be null");
		// With a UUID already stored, the listener's serviceStarted fires at once; otherwise the
		// outcome arrives later through serviceStarted or startServiceFailed once the starter's
		// binding responds.
		ProximityServiceManager.getInstance().startServices(callback);
	}

	@Override
	public final ProximityAppInfo currentAppInfo() {
        ProximityServiceManager.getInstance();
        return ProximityServiceManager.getAppInfo().toAppInfo();
	}

	@Override
	public final void stopService() {
        ProximityServiceManager.getInstance();
        ProximityServiceManager.stopServices();
	}

	@Override
	public final void enableLocationUpdates() {
		ProximityServiceManager.getInstance();
	}

	@Override
	public final void disableLocationUpdates() {
		ProximityServiceManager.getInstance();
	}

	@Override
	public final void deleteVisitsAndSightings() {
        ProximityServiceManager.getInstance();
        // Nothing happens when no auth token is stored.
        ProximityServiceManager.deleteVisits();
	}

	@Override
	public final void optimizeBTScanningInForeground(Application application){
        ProximityServiceManager.getInstance();
        ProximityServiceManager.optimizeBTScanning(application);
	}
}
