/*
 * Drives scan windows from a background worker loop. Each pass calls the listener's onScanStart,
 * waits waitMillis, calls onScanStop, then pauses for pollMillis, repeating until the worker is
 * told to stop. The scan-mode callbacks change the two intervals and wake the loop. The
 * ScanWindowListener methods start and stop the worker itself.
 */
package com.drasano.gimbalproximity.core.advertisement;

import com.ralrelix.android.util.BackgroundWorker;
import com.ralrelix.settings.scan.ScanModeListener;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThrottledWorker extends BackgroundWorker implements ScanModeListener, ScanWindowListener {

    static {
        ProximityPreferences.createLogger(ThrottledWorker.class.getName());
    }

    private int pollMillis;
    private final ScanWindowListener listener;
    /**
     * Guards both waits; notifyAll on this lock cuts short whichever wait is in progress.
     */
    private final Object lock;

    private int waitMillis;

    public ThrottledWorker(ScanWindowListener listener) {
        this.listener = listener;
        this.lock = new Object();
        this.waitMillis = 1000;
        this.pollMillis = 1000;
    }

    protected ThrottledWorker() {
        this(new ScanWindowListener() {

            @Override
            public final void onScanStop() {
            }

            @Override
            public final void onScanStart() {
            }
        });
    }

    @Override
    public final void onScanStop() {
        stopWorker();
    }

    @Override
    public final void onScanStart() {
        startWorker();
    }

    @Override
    public final void doWork(AtomicBoolean doneRunning) throws Exception {
        while (!doneRunning.get()) {
            synchronized (lock) {
                this.listener.onScanStart();
                try {
                    this.lock.wait(waitMillis);
                } finally {
                    this.listener.onScanStop();
                }
                this.lock.wait(pollMillis);
            }
        }
    }

    @Override
    public final String getWorkerName() {
        return ThrottledWorker.class.getSimpleName();
    }

    @Override
    public final void useFastScanInterval() {
        // Fast mode keeps 1000 ms windows but halves the pause to 500 ms; the new values take
        // effect on the next wait.
        this.waitMillis = 1000;
        this.pollMillis = 500;
        notifyWaiters();
    }

    @Override
    public final void useDefaultScanInterval() {
        this.waitMillis = 1000;
        this.pollMillis = 1000;
        notifyWaiters();
    }

    private void notifyWaiters() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }
}
