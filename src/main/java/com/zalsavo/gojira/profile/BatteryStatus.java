/*
 * Tracks whether the device is plugged in from battery-changed broadcasts and reports it through
 * isCharging, which returns false until the first such broadcast arrives.
 */
package com.zalsavo.gojira.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class BatteryStatus extends BroadcastReceiver implements ChargingState {

	private boolean plugged = false;	
	
	static{
		ProximityPreferences.createLogger(BatteryStatus.class.getSimpleName());
	}
	
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
        {
		    // A missing extra gives 0, which matches none of the three plug types, so the device
		    // counts as not charging.
		    int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);   
		    if(plugType == BatteryManager.BATTERY_PLUGGED_USB 
		    		||  plugType == BatteryManager.BATTERY_PLUGGED_AC
		    		||  plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
		    	{plugged= true;}
		    else{
		    	plugged = false;
		    }
        }
		
	}

	@Override
	public final boolean isCharging(){
		return plugged;
	}
}
