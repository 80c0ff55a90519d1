package com.ralrelix.android.job;

import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;

/**
 * A job the JobQueue runs when its next run time comes. The time of its last run is kept in the
 * PreferenceStore under its name; a failed run is tried again after the retry interval.
 */
public abstract class Job {

    private final PreferenceStore preferences;
    private final Clock clock;
    private final String name;
    private final long interval;
    private volatile long retryAt;
    private volatile boolean forced;
    private JobQueue queue;

    protected Job(PreferenceStore preferences, Clock clock, String name) {
        this(preferences, clock, name, 0L);
    }

    protected Job(PreferenceStore preferences, Clock clock, String name, long interval) {
        this.preferences = preferences;
        this.clock = clock;
        this.name = name;
        this.interval = interval;
    }

    public abstract void execute() throws Exception;

    protected long getNextRunTime() {
        return getLastRunTime() + interval;
    }

    protected long getRetryInterval() {
        return 60000L;
    }

    protected final long getLastRunTime() {
        return preferences.getLong(name() + ".lastRun", 0L);
    }

    protected final Clock getClock() {
        return clock;
    }

    /** Runs the job at once, whatever its next run time. */
    public final void runNow() {
        forced = true;
        JobQueue attached = queue;
        if (attached != null) {
            attached.wake();
        }
    }

    String name() {
        return name;
    }

    final void attach(JobQueue jobQueue) {
        queue = jobQueue;
    }

    final long dueTime() {
        if (forced) {
            return 0L;
        }
        return retryAt > 0 ? retryAt : getNextRunTime();
    }

    final void runJob() {
        forced = false;
        long start = clock.currentTimeMillis();
        try {
            execute();
            retryAt = 0;
            preferences.putLong(name() + ".lastRun", start);
        } catch (Exception e) {
            android.util.Log.w(name(), "job failed, retrying", e);
            retryAt = clock.currentTimeMillis() + getRetryInterval();
        }
    }
}
