/*
 * Runs ProfileManager.updateProfile(false) on one background thread between startGeneration and
 * stopGeneration, first at once and then 60 minutes after each run ends. The executor field
 * doubles as the started flag. Both methods are synchronized, so start and stop pair up, and the
 * battery receiver is registered and unregistered together with the executor. The same
 * BatteryStatus object is the receiver fed by battery-change broadcasts and the charging state
 * handed to the ProfileManager.
 */
package com.zalsavo.faar.service.profile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.ralrelix.logging.Logger;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.zalsavo.gojira.profile.BatteryStatus;
import com.zalsavo.gojira.profile.ProfileManager;
import com.zalsavo.gojira.rules.RulesFileManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Updates the profile at once and then every hour while started; the battery state tells the
 * builder whether the device is charging.
 */
public class ProfileGenerator implements ProfileManager.ProfileChangeListener {
    private static final Logger logger = ProximityPreferences.createLogger(ProfileGenerator.class.getName());
    /**
     * A delay after each finished update, not a fixed rate: a run lasting 5 minutes puts the next
     * start 65 minutes after the last one began.
     */
    private static final long INTERVAL_MINUTES = 60;

    private final Context context;
    private final ProfileManager profileManager;
    private final BatteryStatus batteryStatus = new BatteryStatus();
    private ScheduledExecutorService executor;

    public ProfileGenerator(Context context, RulesFileManager rules, DenaliConnection denaliConnection) {
        this.context = context;
        this.profileManager = new ProfileManager(context, rules, denaliConnection);
        profileManager.setListener(this);
        profileManager.setChargingState(batteryStatus);
    }

    public synchronized void startGeneration() {
        if (executor != null) {
            return;
        }
        context.registerReceiver(batteryStatus, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                try {
                    profileManager.updateProfile(false);
                } catch (Exception e) {
                    logger.warn("Profile update failed", e);
                }
            }
        }, 0, INTERVAL_MINUTES, TimeUnit.MINUTES);
    }

    public synchronized void stopGeneration() {
        if (executor == null) {
            return;
        }
        // Interrupts an update in progress; a later start creates a fresh executor.
        executor.shutdownNow();
        executor = null;
        context.unregisterReceiver(batteryStatus);
    }

    @Override
    public void onProfileChanged(ProfileManager profileManager) {
        logger.info("Profile changed");
    }
}
