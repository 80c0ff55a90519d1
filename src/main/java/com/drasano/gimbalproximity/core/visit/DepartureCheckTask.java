package com.drasano.gimbalproximity.core.visit;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DepartureCheckTask extends com.ralrelix.android.job.Job implements VisitChangeListener{

	private final AtomicBoolean active;
	private final DepartureMonitor tracker;

	public DepartureCheckTask(com.ralrelix.android.util.PreferenceStore preferences, com.ralrelix.android.util.Clock clock, DepartureMonitor tracker, String name) {
		super(preferences, clock, name,5000L);
		this.active = new AtomicBoolean();
		this.tracker = tracker;
		// Starts active, so arrivals before the first idle period do not call runNow.
		active.set(true);
	}

    @Override
	public final void execute() throws Exception {
        tracker.checkDepartures();
    }
	
	// while no visits are tracked, the task idles until a new visit arrives
	@Override
	protected final long getNextRunTime() {
        // Cleared before the check, so that a visit arriving after it restarts the task through
        // runNow.
        active.set(false);
		if (tracker.isActive()) {
			active.set(true);
			return super.getNextRunTime();
		}
		return 4611686018427387903L;
	}
	
	@Override
	public final void onVisitsChanged() {
		if (!active.get()) {
			active.set(true);
			runNow();
		}
	}

}
