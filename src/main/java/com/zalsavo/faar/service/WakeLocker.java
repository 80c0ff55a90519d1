package com.zalsavo.faar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.MonitorType;
import com.zalsavo.faar.service.location.LocationService;

/**
 * Receives the alarm broadcast for one MonitorType. Each broadcast runs onWorkerIdle on a new thread
 * while a partial wake lock is held.
 */
public class WakeLocker extends BroadcastReceiver {
    static {
        ProximityPreferences.createLogger(WakeLocker.class.getName());
    }

    final LocationService locationService;
    private final MonitorType monitorType;
    private String wakeLockTag;
    WakeLockHolder wakeLockHolder;

    public WakeLocker(LocationService locationService, MonitorType monitorType) {
        this.locationService = locationService;
        this.monitorType = monitorType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created lazily because it needs a Context. Every later broadcast reuses the same lock.
        if (wakeLockHolder == null) {
            wakeLockHolder = new WakeLockHolder(context, buildTag());
        }

        // Runs off the receiver thread, since onWorkerIdle plus the 15-second hold would block
        // onReceive.
        Thread thread = new Thread(buildTag()) {
            @Override
            public final void run() {
                try {
                    wakeLockHolder.acquire();

                    try {
                        locationService.onWorkerIdle();
                        // Keep the wake lock held for 15 seconds
                        Thread.sleep(15000L);
                    } finally {
                        // Released in finally, so the lock is freed even when onWorkerIdle throws or
                        // the sleep is interrupted.
                        wakeLockHolder.release();
                    }
                } catch (InterruptedException ex) {
                    // Interrupted while waiting; the wake lock was already released
                }
            }
        };

        thread.start();
    }

    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();

        // Must match the action AlarmScheduler sets: package name, a dot, then the event name.
        intentFilter.addAction(context.getPackageName() + "." + monitorType.name());

        context.registerReceiver(this, intentFilter);
    }

    private String buildTag() {
        if (this.wakeLockTag == null) {
            // Cached, so the thread name and the lock tag are always the same string, e.g.
            // "WakeLocker " followed by the event name.
            this.wakeLockTag = WakeLocker.class.getSimpleName().concat(" ").concat(monitorType.name());
        }

        return wakeLockTag;
    }
}
