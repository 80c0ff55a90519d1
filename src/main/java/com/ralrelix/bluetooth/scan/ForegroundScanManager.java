/*
 * One instance per process registers itself for the application's activity callbacks on the first
 * getInstance; later calls ignore the application passed. It counts started activities: going from
 * none to one switches every registered worker to the fast scan interval and then tells each
 * listener onForeground, and dropping back to none restores the default interval and calls
 * onBackground. Because a new activity starts before the previous one stops, moving between the
 * app's activities keeps the count above zero.
 */
package com.ralrelix.bluetooth.scan;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drasano.gimbalproximity.core.advertisement.ThrottledWorker;
import com.drasano.gimbalproximity.core.locator.ScanConfiguration;
import com.ralrelix.android.lifecycle.ForegroundListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: while one of them is started the scan workers use the fast
 * interval and the foreground listeners are told onForeground(); when the last one stops, the
 * default interval and onBackground().
 */
public final class ForegroundScanManager implements Application.ActivityLifecycleCallbacks {

    private static ForegroundScanManager instance;

    /**
     * Copy-on-write lists let a worker or listener be added while a callback is iterating.
     */
    private final List<ThrottledWorker> workers = new CopyOnWriteArrayList<ThrottledWorker>();
    private final List<ForegroundListener> foregroundListeners = new CopyOnWriteArrayList<ForegroundListener>();
    private int startedActivities;

    private ForegroundScanManager() {
    }

    public static synchronized ForegroundScanManager getInstance(Application application) {
        if (instance == null) {
            instance = new ForegroundScanManager();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * The configuration holds no settings; the workers keep their own intervals.
     */
    public void setScanConfiguration(ScanConfiguration scanConfiguration) {
    }

    public void addThrottledWorker(ThrottledWorker worker) {
        workers.add(worker);
    }

    public void addForegroundListener(ForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count: from 0 it fires and leaves 1; from 1 it leaves 2
        // and does nothing.
        if (startedActivities++ == 0) {
            for (ThrottledWorker worker : workers) {
                worker.useFastScanInterval();
            }
            for (ForegroundListener listener : foregroundListeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The check on a positive count keeps a stop with no matching start, such as one begun
        // before registration, from driving the count negative.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (ThrottledWorker worker : workers) {
                worker.useDefaultScanInterval();
            }
            for (ForegroundListener listener : foregroundListeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
