/*
 * Tracks whether the battery is low using the system's low and okay broadcasts. start registers
 * this receiver and stop unregisters it; both are synchronized and guarded by started, so repeated
 * calls do nothing.
 */
package com.ralrelix.android.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tracks whether the battery is low from the battery broadcasts, between start and stop.
 */
public class BatteryMonitor extends BroadcastReceiver {

    private final Context context;
    /**
     * Volatile because onReceive writes it on the receiver's thread while isLow may be read from
     * others; it stays false until the first low broadcast arrives.
     */
    private volatile boolean low;
    private boolean started;

    public BatteryMonitor(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(this, filter);
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            // The guard matters because Android throws IllegalArgumentException when unregistering
            // a receiver that is not registered.
            context.unregisterReceiver(this);
        }
    }

    public boolean isLow() {
        return low;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter admits only the low and okay actions, so any okay broadcast sets this back to
        // false.
        low = Intent.ACTION_BATTERY_LOW.equals(intent.getAction());
    }
}
