package com.ralrelix.proximity;

import android.app.Application;
import android.content.Context;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.ProximityInternal;
import com.drasano.gimbalproximity.core.ProximityInternalImpl;
import com.drasano.gimbalproximity.core.ProximityInternalWrapper;
import com.drasano.gimbalproximity.core.error.ProximityAppException;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * Static facade over one lazily created ProximityInternal. Every public call catches
 * ProximityAppException, so none of them throws it to the caller.
 */
public final class Proximity {
	private static Logger log = ProximityPreferences.createLogger(Proximity.class.getSimpleName());

	private static ProximityInternal internal;

	/**
	 * Initializes the Proximity library.
	 *
	 * @param appContext
	 *            The Context initializing the SDK.
	 * @param applicationId
	 *            The application id.
	 * @param applicationSecret
	 *            The application secret.
	 */
	public static void initialize(Context appContext,String applicationId, String applicationSecret) {
		try {
			ApplicationHolder.init(appContext);
			// Runs after ApplicationHolder.init, so the internal initialize sees the context
			// already set there.
			getInternal().initialize( appContext, applicationId, applicationSecret);
		} catch (ProximityAppException proximityAppException) {
			log.error(" Initialize api failed with errorCode = "
					+ proximityAppException.getErrorCode() + " Error Message = "
					+ proximityAppException.getErrorMessage());
		}
	}

	public static void startService(ProximityListener requestHandler) {
		try {
			Proximity.getInternal().startService(requestHandler);
		} catch (ProximityAppException proximityAppException) {
			// Failure goes to the listener, not the log, so requestHandler must not be null when
			// start fails.
			requestHandler.startServiceFailed(proximityAppException.getErrorCode(),
					proximityAppException.getErrorMessage());
		}
	}

	public static void stopService() {
		try {
			Proximity.getInternal().stopService();
		} catch (ProximityAppException proximityAppException) {
			log.error("stopService api failed with errorCode = "
					+ proximityAppException.getErrorCode() + " Error Message = "
					+ proximityAppException.getErrorMessage());
		}
	}

	public static ProximityAppInfo currentAppInfo() {
		try {
			return Proximity.getInternal().currentAppInfo();
		} catch (ProximityAppException proximityAppException) {
			log.error("currentAppInfo api failed with errorCode = "
					+ proximityAppException.getErrorCode() + " Error Message = "
					+ proximityAppException.getErrorMessage());
		}
		// A null result means the call failed and the error was logged.
		return null;
	}

	public static void optimizeWithApplicationLifecycle(Application application) {
		try {
			Proximity.getInternal().optimizeBTScanningInForeground(application);
		} catch (ProximityAppException p) {
			log.error("optimizeWithApplicationLifecycle api failed with errorCode = "
					+ p.getErrorCode() + " Error Message = " + p.getErrorMessage());
		}
	}

	//
	// Private
	//
	private synchronized static ProximityInternal getInternal(){
		// Synchronized, so concurrent first calls still create only one wrapper. It is never reset
		// afterwards.
		if(internal==null){
			internal = new ProximityInternalWrapper(new ProximityInternalImpl());
		}
		return internal;
	}
}
