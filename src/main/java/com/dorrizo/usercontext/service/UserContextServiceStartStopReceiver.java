/*
 * Starts the context service after boot and stops it at shutdown. It addresses the service by the
 * action from UserContextProperties and limits the intent to this app's package.
 */
package com.dorrizo.usercontext.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;

/**
 * Receives the boot event to start the LocalService.
 * 
 * 
 */
public class UserContextServiceStartStopReceiver extends BroadcastReceiver {
	static {
		ProximityPreferences.createLogger(UserContextServiceStartStopReceiver.class
				.getName());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = context.getPackageName();
		UserContextProperties properties = new UserContextProperties(context);
		Intent serviceIntent = new Intent(
				properties.getContextServiceAction());
		// Setting the package stops the action from matching services in other apps.
		serviceIntent.setPackage(packageName);

		// Any action other than boot completed or shutdown does nothing.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(serviceIntent);
		} else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			context.stopService(serviceIntent);
		}
	}

}
