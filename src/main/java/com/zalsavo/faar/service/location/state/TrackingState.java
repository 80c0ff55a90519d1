package com.zalsavo.faar.service.location.state;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zalsavo.faar.service.location.power.ConsumptionMode;
import com.zalsavo.faar.service.util.UserContextProperties;

/**
 * The tracking parameters: the monitor's interval, the time spent at a place, and the battery use
 * allowed, which drops to ultra-low when the battery is at 15 % or less and not charging.
 */
public class TrackingState {

    private static final long INTERVAL_MILLIS = 300000L;
    private static final long DWELL_SECONDS = 600L;

    private final Context context;

    public TrackingState(UserContextProperties properties, Context context) {
        this.context = context;
    }

    /** Defaults only: no device state, so never ultra-low. */
    public TrackingState() {
        this(null, null);
    }

    public long getInterval() {
        return INTERVAL_MILLIS;
    }

    public long getDwellTime() {
        return DWELL_SECONDS;
    }

    public ConsumptionMode getConsumptionMode() {
        Intent battery = context == null ? null
                : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            boolean charging = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING;
            if (!charging && level * 100 <= 15 * scale) {
                return ConsumptionMode.ULTRA_LOW_BATTERY_CONSUMPTION;
            }
        }
        return ConsumptionMode.NORMAL;
    }
}
