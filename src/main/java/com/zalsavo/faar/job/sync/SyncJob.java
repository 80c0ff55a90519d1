package com.zalsavo.faar.job.sync;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.dorrizo.usercontext.services.SyncService;

import java.util.concurrent.TimeUnit;

/**
 * The daily job of the sync service, held back while the battery is low. Nothing is asked of the
 * service, so a run does no work beyond being recorded.
 */
public class SyncJob extends AbstractJob {

    public SyncJob(PreferenceStore preferences, Clock clock, BatteryMonitor batteryMonitor, SyncService syncService) {
        super(preferences, clock, batteryMonitor, TimeUnit.DAYS.toMillis(1));
    }

    @Override
    public void run() {
    }
}
