package com.drasano.gimbalproximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.proximity.ProximityOptions;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * Applies options, starts scanning, then listens for sighting broadcasts on the local broadcast
 * bus.
 */
public class ProximitySightingManager extends BroadcastReceiver {

	// Delivers Proximity sighting broadcasts to this receiver
	private LocalBroadcastManager broadcastManager;

	static {
		ProximityPreferences.createLogger(ProximitySightingManager.class.getName());
	}

	public final void start(ProximityOptions options){
		ServiceLocator.getInstance().getOptionsHandler().applyOptions(options);
		// Options are applied before the scan controller starts, so the scan runs with them.
		ServiceLocator.getInstance().getScanController().start(options);

		broadcastManager = LocalBroadcastManager.getInstance(ApplicationHolder.getInstance().getContext());
		// Drops any earlier registration so repeated start calls leave this receiver registered
		// only once.
		this.stop();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS");
		// The action must match the sender's action string exactly.
		broadcastManager.registerReceiver(this, filter);
	}

	public final void stop(){
		// broadcastManager stays null until start runs, so stop before start does nothing.
		if(broadcastManager!=null) {
			broadcastManager.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction();
        if ("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS".equals(intent.getAction())) {
            intent.getExtras().getParcelable("transmitter");
            intent.getExtras().getParcelable("sighting");
        }
	}
}
