/*
 * Lets a subclass supply only run(): its preference key is its class's simple name, and it falls
 * due one delay after its last recorded run. After pause it is due at Long.MAX_VALUE; while a
 * given battery monitor reports low, it is due one retry interval from now and is checked again
 * then.
 */
package com.ralrelix.android.job;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;

import java.util.concurrent.TimeUnit;

/**
 * A job that runs run() once every delay; with a BatteryMonitor it waits while the battery is low.
 */
public abstract class AbstractJob extends Job {

    private static final long DEFAULT_DELAY = TimeUnit.DAYS.toMillis(1);

    private final BatteryMonitor batteryMonitor;
    private final long delay;
    private volatile boolean paused;

    protected AbstractJob(PreferenceStore preferences, Clock clock) {
        this(preferences, clock, null, DEFAULT_DELAY);
    }

    protected AbstractJob(PreferenceStore preferences, Clock clock, BatteryMonitor batteryMonitor, long delay) {
        // A null name is harmless because name() is overridden, and Job builds its preference key
        // through name().
        super(preferences, clock, null);
        this.batteryMonitor = batteryMonitor;
        this.delay = delay;
    }

    public abstract void run() throws Exception;

    public String getJobName() {
        return getClass().getSimpleName();
    }

    protected long getDelay() {
        return delay;
    }

    /** Stops the job from running again. */
    public final void pause() {
        paused = true;
    }

    @Override
    protected long getNextRunTime() {
        if (paused) {
            return Long.MAX_VALUE;
        }
        if (batteryMonitor != null && batteryMonitor.isLow()) {
            return getClock().currentTimeMillis() + getRetryInterval();
        }
        // With no run recorded, lastRun is 0, so the due time is long past and the job runs at
        // once.
        return getLastRunTime() + getDelay();
    }

    @Override
    public final void execute() throws Exception {
        run();
    }

    @Override
    String name() {
        return getJobName();
    }
}
