/*
 * Tracks the battery charge as a fraction and whether the device is charging, by acting as its own
 * broadcast receiver for battery-changed and battery-low broadcasts. startListening registers it
 * and stopListening unregisters it, and onReceive updates the two fields that the getters read.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.sensors.BatterySensor;

/**
 * Returns various battery information
 */
public class BatterySensorImpl extends BroadcastReceiver implements BatterySensor {
    private final Context context;

    private boolean charging = false;
    /**
     * Fraction of full charge, level divided by scale; it stays 0.0 until the first broadcast
     * reaches onReceive.
     */
    private float batteryLevel;
    
    static {
    	ProximityPreferences.createLogger(BatterySensorImpl.class.getName());
    }
    
    public BatterySensorImpl(Context context) {
    	this.context = context;
    }
    
    public final void startListening() {
    	this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_LOW));
    }
    
    public final void stopListening() {
    	// One unregister call removes this receiver from both filters registered in
    	// startListening.
    	this.context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
    	if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
    		// Reset first, so any status other than charging or full, such as discharging, leaves
    		// charging false.
    		charging = false;
    		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    		
    		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    		// A plugged-in battery that is full reports full rather than charging.
    		if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
    			charging = true;
    		}
    		// Float division keeps the fraction, e.g. level 57 with scale 100 gives 0.57, where
    		// integer division would give 0.
    		batteryLevel = (float) level / (float) scale;
    	} else if(Intent.ACTION_BATTERY_LOW.equals(action)) {
    		// No extras are read from this broadcast; the fraction is set to 0.1 and charging
    		// keeps its last value.
    		batteryLevel = 0.1f;
    	}
    }

    @Override
	public final float getBatteryLevel() {
		return batteryLevel;
	}
    
	@Override
	public final boolean isBatteryFull() {
		// Exact equality: true only while charging or full with level equal to scale, e.g. 100 of 100.
		if (this.charging && (batteryLevel == 1.0)) {
			return true;
		}
		return false;
	}
}
