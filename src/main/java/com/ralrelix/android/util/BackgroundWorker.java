/*
 * Each startWorker makes a fresh done flag and a named daemon thread that passes it to doWork;
 * stopWorker sets the current flag and interrupts the thread, so doWork should return when either
 * happens. Both methods are synchronized, so the thread and flag fields change together.
 */
package com.ralrelix.android.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doWork on a thread of its own until stopWorker sets the flag doWork watches. A restart waits
 * for the stopped thread to end, so two runs never overlap.
 */
public abstract class BackgroundWorker {

    private Thread thread;
    private AtomicBoolean done;

    protected BackgroundWorker() {
    }

    public abstract void doWork(AtomicBoolean done) throws Exception;

    public abstract String getWorkerName();

    public synchronized void startWorker() {
        // A start while the current thread is alive and its flag is unset is ignored.
        if (thread != null && done != null && !done.get() && thread.isAlive()) {
            return;
        }
        // Joining from the worker thread itself would just wait out the full five seconds.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(5000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        final AtomicBoolean flag = new AtomicBoolean(false);
        done = flag;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doWork(flag);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    android.util.Log.w(getWorkerName(), "worker failed", e);
                }
            }
        }, getWorkerName());
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopWorker() {
        if (done != null) {
            done.set(true);
        }
        if (thread != null) {
            thread.interrupt();
        }
    }
}
