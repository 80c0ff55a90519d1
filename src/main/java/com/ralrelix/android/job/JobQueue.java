/*
 * Runs jobs from a single task on the cache's scheduled executor. schedule and runNow reach wake,
 * which cancels any pending task and queues one to run at once; runDueJobs runs each job whose due
 * time has passed, then finds the earliest due time over all jobs and queues itself for then.
 * pending is only touched under the queue's lock, so each reschedule cancels the task it replaces.
 */
package com.ralrelix.android.job;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.util.Cache;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the scheduled jobs one at a time on the cache's background thread, each when its due time
 * comes.
 */
public class JobQueue {

    private final Cache cache;
    private final Clock clock;
    private final List<Job> jobs = new CopyOnWriteArrayList<Job>();
    private ScheduledFuture<?> pending;

    public JobQueue(Cache cache, PreferenceStore preferences, Clock clock, BatteryMonitor batteryMonitor) {
        this.cache = cache;
        this.clock = clock;
    }

    public void schedule(Job job) {
        job.attach(this);
        // Scheduling the same job again adds no duplicate but still wakes the queue, so due times
        // are read afresh.
        if (!jobs.contains(job)) {
            jobs.add(job);
        }
        wake();
    }

    public synchronized void clear() {
        jobs.clear();
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }

    synchronized void wake() {
        if (pending != null) {
            pending.cancel(false);
        }
        try {
            pending = cache.getExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    runDueJobs();
                }
            }, 0, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException stopped) {
            pending = null;
        }
    }

    private void runDueJobs() {
        for (Job job : jobs) {
            if (job.dueTime() <= clock.currentTimeMillis()) {
                job.runJob();
            }
        }
        long next = Long.MAX_VALUE;
        for (Job job : jobs) {
            next = Math.min(next, job.dueTime());
        }
        synchronized (this) {
            if (next == Long.MAX_VALUE || jobs.isEmpty()) {
                pending = null;
                return;
            }
            if (pending != null) {
                pending.cancel(false);
            }
            // Example: next due in 90 minutes gives 5,400,000 ms; due in three days is capped at
            // 86,400,000 so the queue checks again daily; an overdue job gives 0.
            long delay = Math.max(0L, Math.min(next - clock.currentTimeMillis(), TimeUnit.DAYS.toMillis(1)));
            try {
                pending = cache.getExecutor().schedule(new Runnable() {
                    @Override
                    public void run() {
                        runDueJobs();
                    }
                }, delay, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException stopped) {
                pending = null;
            }
        }
    }
}
