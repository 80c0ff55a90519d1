/*
 * Schedules sighting uploads as a Job: the next run falls a configured interval after the
 * consumer's last time, a failed run retries after a minute, and each run blocks until the
 * consumer's sync finishes. flush triggers a run at once.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.android.job.Job;
import com.ralrelix.android.util.PreferenceStore;
import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.core.config.ProximityConfigurationManager;
import com.drasano.gimbalproximity.core.engine.BlockingResult;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.concurrent.TimeUnit;

public class SightingUploadJob extends Job {

    private SightingConsumer uploader;

    static {
        ProximityPreferences.createLogger(SightingUploadJob.class.getName());
    }

    public SightingUploadJob(PreferenceStore preferences, Clock clock,
            SightingConsumer consumer) {
        super(preferences, clock, "SightingsUploadJob");
        this.uploader = consumer;
    }

    @Override
    protected final long getNextRunTime() {
        // The "proximity-sightings-upload-interval" setting is read in seconds and converted to
        // milliseconds: a last time of 1,000,000 ms plus 300 s gives 1,300,000 ms.
        return uploader.getLastTime()
                + TimeUnit.MILLISECONDS.convert(
                        ProximityConfigurationManager
                                .getInstance()
                                .getConfiguration("proximity-sightings-upload-interval", Integer.class).intValue(),
                        TimeUnit.SECONDS);
    }

    @Override
    protected final long getRetryInterval() {
        // 1 minute
        return 60000;
    }

    @Override
    public final void execute() throws Exception {
        // A new result object per run, so one run's callback can never release another run's wait.
        BlockingResult<Void> brc = new BlockingResult<Void>();

        uploader.sync(brc);

        // Blocks the worker until sync calls back. SightingFacadeImpl calls back at once, without
        // posting, when its queue is below the minimum count.
        brc.await();
    }

    /**
     * Force this job to run immediately.
     */
    public final void flush() {
        runNow();
    }

}
