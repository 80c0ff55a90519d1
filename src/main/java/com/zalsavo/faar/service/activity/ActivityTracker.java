/*
 * Holds a weak reference to the current Activity and passes it to every registered listener, both
 * when setActivity is called and whenever the screen monitor reports a change. The tracker
 * registers itself with the ScreenStateMonitor at construction. Listeners are called in turn, and
 * one that throws is logged while the rest are still called.
 */
package com.zalsavo.faar.service.activity;

import android.app.Activity;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.sensors.ScreenStateMonitor;
import com.zalsavo.faar.service.util.ListenerList;

import java.lang.ref.WeakReference;

public class ActivityTracker extends ListenerList<ActivityListener>
		implements ScreenStateMonitor.ScreenListener {

	private static final Logger LOG;

	static {
		ProximityPreferences.createLogger(ActivityTracker.class.getName());
		LOG = ProximityPreferences.createLogger(ActivityTracker.class.getName());
	}

	/**
	 * Null until the first setActivity. setActivity(null) stores an empty reference instead, and
	 * isActivityAlive treats that differently from never having been set.
	 */
	private WeakReference<Activity> activityRef;
	private final ScreenStateMonitor screenStateMonitor;

	public ActivityTracker(ScreenStateMonitor screenStateMonitor) {
		this.screenStateMonitor = screenStateMonitor;
		screenStateMonitor.addListener(this);
	}

	@Override
	public final void onScreenChanged() {
		Activity act = activityRef != null ? activityRef.get() : null;
		notifyListeners(act);
	}

	/**
	 * Returns false once a reference was set and its activity is gone, which includes after
	 * setActivity(null). Otherwise, including before any setActivity, the screen state decides.
	 */
	public final boolean isActivityAlive() {
		if (activityRef != null && activityRef.get() == null)
			return false;

		if (screenStateMonitor.isScreenOn())
			return true;

		return false;
	}

	public final synchronized void setActivity(Activity activity) {
		if (activity == null) {
			activityRef = new WeakReference<Activity>(null);
		} else {
			activityRef = new WeakReference<Activity>(activity);
		}

		notifyListeners(activity);
	}

	private void notifyListeners(Activity activity) {
		for (ActivityListener listener : this)
			try {
				listener.onActivityResumed(activity);
			} catch (Exception e) {
				LOG.error("Activity listener failed", e);
			}
	}
}
