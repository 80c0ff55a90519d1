package com.zalsavo.gojira.rules;

import android.content.Context;

import com.dorrizo.usercontext.core.ContextHolder;
import com.zalsavo.faar.service.location.geofence.LocationUpdate;
import com.zalsavo.faar.service.profile.toggle.ProfileToggleListener;

/**
 * Hands the running core's geofence controller and profiling switch to the plugins.
 */
public class FaarServiceProvider {

	public FaarServiceProvider(Context context) {
	}

	public LocationUpdate getGeofenceController() {
		return ContextHolder.components.getGeofenceController();
	}

	public ProfileToggleListener getInterestController() {
		return ContextHolder.components.getGeofenceSource();
	}
}
