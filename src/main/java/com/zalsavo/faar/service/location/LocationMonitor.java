/*
 * Runs one worker thread that repeatedly drives the LocationHub. Each pass refreshes immediately,
 * drains queued events or does a full refresh under a wake lock, then sets an alarm and sleeps for
 * a jittered interval. Other threads steer the loop through synchronized flags: wake and enqueue
 * requests ask for another pass, an immediate request sets a 100 ms pass, and pause ends the loop.
 * start and the worker's finally block hand off through wait and notifyAll, so a new worker begins
 * only after the old one has cleared itself.
 */
package com.zalsavo.faar.service.location;

import android.app.Activity;
import android.content.Context;

import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.AlarmScheduler;
import com.zalsavo.faar.service.WakeLockHolder;
import com.zalsavo.faar.service.activity.ActivityListener;
import com.zalsavo.faar.service.activity.ActivityTracker;
import com.zalsavo.faar.service.location.state.TrackingState;
import com.zalsavo.faar.service.location.sensors.LocationReceiver;
import com.zalsavo.faar.service.location.sensors.LocationSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LocationMonitor implements ActivityListener, LocationService,
		LocationReceiver {

	static {
		ProximityPreferences.createLogger(LocationMonitor.class.getName());
	}

	/**
	 * Non-null while a worker loop runs. It is cleared only in run's finally block, which start
	 * waits on.
	 */
	private Thread worker;

	private MonitorType monitorType;

	/**
	 * Guarded by its own lock rather than this object. enqueue appends to it and the worker
	 * removes from the front.
	 */
	private List<LocationEvent> pendingEvents = new ArrayList<LocationEvent>();

	/**
	 * Numbers each monitor's name, so the first one is LocationMonitor-1.
	 */
	private static int instanceCount = 0;

	private final ActivityTracker activityTracker;
	private final LocationHub locationHub;
	private final LocationSource locationSource;
	private final TrackingState intervalProvider;
	private final Clock timer;
	private final WakeLockHolder wakeLockHolder;
	private final AlarmScheduler alarmScheduler;
	private final String monitorName;
	private final Random random;
	/**
	 * Cleared at the start of each pass and read by isIdle to decide whether the worker sleeps.
	 */
	private boolean wakeRequested = false;
	/**
	 * Cleared only after the next delay has been computed, so it shapes the interval, the update
	 * and the delay of one pass.
	 */
	private boolean immediateRequested = false;
	/**
	 * Interval for the current pass. The interval methods change it while the pass runs, and the
	 * next delay is derived from it.
	 */
	private long currentInterval;
	private long nextDelay;

	/**
	 * Registers itself as the location source's listener and seeds Random from the current time.
	 * No thread runs until start is called.
	 */
	public LocationMonitor(LocationHub locationHub,
			LocationSource locationSource, ActivityTracker activityTracker,
			Context context, AlarmScheduler alarmScheduler, Clock timer,
			TrackingState intervalProvider) {
		this.activityTracker = activityTracker;
		this.intervalProvider = intervalProvider;
		this.currentInterval = intervalProvider.getInterval();
		this.monitorType = MonitorType.LOCATION;
		this.monitorName = "LocationMonitor-" + ++instanceCount;
		this.alarmScheduler = alarmScheduler;
		this.wakeLockHolder = new WakeLockHolder(context, monitorName);
		this.locationHub = locationHub;
		this.locationSource = locationSource;
		this.timer = timer;

		locationSource.setListener(this);

		this.random = new Random(System.currentTimeMillis());
	}

	public final void pauseMonitoring() {
		pause();
	}

	/**
	 * Starts true, so the first start launches a worker. run loops only while it stays false.
	 */
	private boolean paused = true;

	/**
	 * Waits until the previous worker has cleared itself, so at most one worker loop runs. If
	 * interrupted, the flag is restored and nothing is started.
	 */
	public final synchronized void start() {
		if (paused) {
			try {
				while (worker != null) {
					wait();
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return;
			}

			// The flag is cleared only after the old worker is gone, so the new thread sees paused
			// as false at its first loop check.
			paused = false;
			worker = new Thread(this, monitorName);
			worker.start();
		}
	}

	public final synchronized void pause() {
		// Only sets the flag and wakes the worker. The thread finishes its current pass before it
		// exits.
		if (!paused) {
			paused = true;
			notifyAll();
		}
	}

	@Override
	public void run() {
		try {
			activityTracker.register(this);
			while (!paused) {
				// Cleared before the update, so a wake requested during this pass keeps it set and
				// prevents the sleep below.
				wakeRequested = false;

				long previousInterval;
				if (immediateRequested) {
					previousInterval = 100;
				} else {
					previousInterval = intervalProvider.getInterval();
				}
				currentInterval = previousInterval;

				if (immediateRequested) {
					wakeLockHolder.acquire();
					try {
						locationHub.refreshImmediately();
					} finally {
						wakeLockHolder.release();
					}
				} else {
					wakeLockHolder.acquire();
					// The sensor alarm is cancelled while the update runs and rearmed 5 s ahead in
					// the finally block, which also releases the wake lock, even if handling throws.
					stopTimer();

					drain: {
						try {
							if (pendingEvents.size() > 0) {
								// once the queued events are drained, the
								// full update below is skipped
								while (true) {
									LocationEvent locationEvent;
									synchronized (pendingEvents) {
										if (pendingEvents.size() == 0)
											break drain;

										locationEvent = pendingEvents.remove(0);
									}

									locationHub.handle(locationEvent);
								}
							}

							stopTimer();

							locationHub.refresh();
						} finally {
							scheduleTimer();
							wakeLockHolder.release();
						}
					}
				}

				long wantedDelay;

				// An immediate pass reuses currentInterval without jitter or floor. That value is
				// 100 ms unless an interval call raised it during refreshImmediately.
				if (immediateRequested) {
					wantedDelay = currentInterval;
				} else {
					// random offset of -15s to +15s in 5s steps
					int r = random.nextInt(7);
					// For example, a 60000 ms interval with r = 1 gives a variate of 5000 - 15000
					// = -10000, so the delay is 50000. A 10000 ms interval with r = 0 sums to
					// -5000, so the 1500 ms floor applies.
					long variate = ((r * 30000) / 6 - 15000);
					previousInterval = currentInterval;
					wantedDelay = Math.max(1500L, previousInterval + variate);
				}

				nextDelay = wantedDelay;
				immediateRequested = false;

				// Idle means no wake was requested during this pass. The monitor then sets an
				// alarm and waits up to the delay plus 2 s. A pending wake, also one requested
				// after the idle check, skips the wait and loops again at once.
				if (isIdle()) {
					alarmScheduler.scheduleRepeating(nextDelay, monitorType);

					try {
						synchronized (this) {
							if (!paused && !wakeRequested && !immediateRequested) {
								// Any notifyAll from requestWake, requestImmediateUpdate,
								// onWorkerIdle or pause ends the wait early, and the loop
								// condition is then checked again.
								wait(nextDelay + 2000L);
							}
						}
					} catch (InterruptedException ex) {
						// The interrupt flag is restored and the loop moves on to its next check.
						Thread.currentThread().interrupt();
					}
				}
			}
		} finally {
			// Runs whether the loop ends or throws. It marks the monitor paused, clears the worker
			// and wakes any start that is waiting for it.
			synchronized (this) {
				paused = true;
				worker = null;
				notifyAll();
			}
		}
	}

	@Override
	public final void requestWake() {
		synchronized (this) {
			wakeRequested = true;
			notifyAll();
		}
	}

	private boolean isIdle() {
		if (!wakeRequested)
			return true;
		return false;
	}

	public final void requestImmediateUpdate() {
		synchronized (this) {
			immediateRequested = true;
			notifyAll();
		}
	}

	@Override
	public final void onWorkerIdle() {
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	public final void clampInterval(long interval) {
		// Only raises currentInterval, capped by the hub's maximum. With current 30000, a request
		// of 60000 and a maximum of 45000, the result is 45000, while a smaller request leaves it
		// unchanged.
		long newInterval = Math.min(interval, locationHub.getMaxInterval());
		if (currentInterval < newInterval)
			currentInterval = newInterval;
	}

	@Override
	public final void scaleInterval(double interval) {
		// A factor below 1 asks for less than currentInterval, which clampInterval ignores. With
		// 40000 and a factor of 1.5 it asks for 60000.
		clampInterval((long) (currentInterval * interval));
	}

	private void stopTimer() {
		locationSource.suspend();
	}

	private void scheduleTimer() {
		// The value passed is an absolute clock time 5 s ahead, not a duration.
		locationSource.setInterval(timer.currentTimeMillis() + 5000L);
	}

	@Override
	public final void enqueue(LocationEvent locationEvent) {
		synchronized (pendingEvents) {
			pendingEvents.add(locationEvent);
		}
		requestWake();
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		// A null activity, as sent after setActivity(null), is ignored.
		if (activity != null)
			requestImmediateUpdate();
	}

	@Override
	public final void setInterval(long interval) {
		// Unlike clampInterval, this overwrites the value with no cap or floor and can lower the
		// interval.
		currentInterval = interval;
	}

}
