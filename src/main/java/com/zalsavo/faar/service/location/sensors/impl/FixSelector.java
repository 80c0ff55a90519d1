/*
 * Keeps the fixes a FixFilter accepts and picks the one whose age-worsened accuracy is lowest
 * within a bound. getBestFix uses a fixed 450 bound, while getAcceptableFix derives the bound from
 * elapsed times and the high-accuracy setting; both scan the shared set through findFixWithin.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import com.ralrelix.android.util.Clock;
import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.settings.LocationSettings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 
 * <b>Description:</b>
 * <ul>
 * <li>Responsible for selecting the best fix received from Android.
 * 
 */
public class FixSelector {
	private static final Logger log;

	static {
		ProximityPreferences.createLogger(FixSelector.class.getName());
		log = ProximityPreferences.createLogger(FixSelector.class.getName());
	}

    /**
     * Copy-on-write set, so scans iterate a snapshot while fixes are added, and equal fixes are
     * stored once.
     */
    private final Set<LocationEvent> fixes;

    private final FixFilter filter;
    private final LocationSettings settings;
    private final Clock clock;

    public FixSelector(FixFilter filter, LocationSettings settings, Clock clock) {
        this.filter = filter;
        this.settings = settings;
        this.clock = clock;

        fixes = new CopyOnWriteArraySet<LocationEvent>();
    }

    public final boolean addFix(LocationEvent fix) {
        if (filter.accept(fix)) {
            fixes.add(fix);
        }
		// The result only says whether the fix is within 100, whether or not the filter kept it.
		return (fix != null && (fix.getAccuracy() <= 100.0F));
    }

    public final LocationEvent getBestFix() {
        return findFixWithin(450.0F);
    }

    /**
     * The larger of the two elapsed times sets the bound; timeElapsedSinceLastRequest only reaches
     * the debug log.
     */
    public final LocationEvent getAcceptableFix(long timeUntilPotentiallyCoarseFix,
            long timeElapsedSinceLastRequest, long timeElapsedSinceLocation) {
        float maxAcceptableAccuracy;
        if (settings.isHighAccuracy()) {
            long timePassed = Math.max(timeUntilPotentiallyCoarseFix,
                    timeElapsedSinceLocation);
	        // Whole seconds only: with 10 s passed the bound is 500 + 600 = 1100, and from 19 s on
	        // it reaches the 1600 cap.
	        maxAcceptableAccuracy = (500.0F + (timePassed / 1000) * 60.0F);
			maxAcceptableAccuracy = Math.min(
					1600.0F,
					maxAcceptableAccuracy);
        } else { // not high accuracy
	        long timePassed = Math.max(timeUntilPotentiallyCoarseFix, timeElapsedSinceLocation);
	        // Clamped to 200..400: 5 s gives 150, raised to 200; 25 s gives 350; 31 s or more
	        // gives at least 410, cut to 400.
	        maxAcceptableAccuracy = 100.0F + (timePassed / 1000) * 10.0F;
			maxAcceptableAccuracy = Math.max(maxAcceptableAccuracy, 200.0F);
			maxAcceptableAccuracy = Math.min(maxAcceptableAccuracy, 400.0F);
        }
        log.debug("Acceptable fix accuracy: {}   on time: {}", maxAcceptableAccuracy, (timeUntilPotentiallyCoarseFix / 1000.0) + "/" + (timeElapsedSinceLastRequest / 1000.0) + "/" + (timeElapsedSinceLocation / 1000.0));
        return findFixWithin(maxAcceptableAccuracy);
    }

    private LocationEvent findFixWithin(float maxAccuracy) {
        LocationEvent bestFix = null;
        float bestValue = maxAccuracy;
        for (LocationEvent fix : fixes) {
	        long now = clock.currentTimeMillis();
	        long fixTime = fix.getTime();
	        long timeAgo = now - fixTime;
	        // a fix loses one meter of accuracy for every whole second of age
			float value = fix.getAccuracy() + timeAgo / 1000;
            // Starting from the bound keeps fixes that score above it out; with <=, a tie goes to
            // the fix seen later in insertion order. For example, accuracy 30 at 2.5 s old scores
            // 32.
            if (value <= bestValue) {
                bestFix = fix;
                bestValue = value;
            }
        }
        return bestFix;
    }
}
