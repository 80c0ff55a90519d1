/*
 * A request policy that accepts every candidate and, when asked to throttle, scales the service's
 * interval by 1.5 during local night hours unless the battery sensor reports charging at full
 * level.
 */
package com.zalsavo.faar.service.location.throttle;

import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.location.LocationCandidate;
import com.zalsavo.faar.service.location.LocationService;
import com.zalsavo.faar.service.location.RequestPolicy;
import com.zalsavo.faar.service.location.sensors.BatterySensor;
import com.zalsavo.faar.service.location.state.TrackingState;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Throttles requests during the night unless the battery is charging and full.
 */
public final class NightThrottle implements RequestPolicy {
	private final Clock clock;
	private final BatterySensor batterySensor;
	/**
	 * Must be set through setCallback before applyNightThrottle runs at night with the battery not
	 * full, since that path calls it.
	 */
	private LocationService callback;

	/**
	 * @param clock		clock used to find the current local hour
	 */
    public NightThrottle(Clock clock, BatterySensor batterySensor) {
        this.clock = clock;
        this.batterySensor = batterySensor;
    }

    @Override
    public final void onIdle(TrackingState state) {/*don't care*/}

    @Override
    public final boolean accept(TrackingState state, List<LocationCandidate> candidates) {
        return true;
    }

    @Override
    public final void applyNightThrottle(TrackingState state) {
        if (!batterySensor.isBatteryFull()) {
            // The clock's time zone decides the local hour.
            Calendar calendar = new GregorianCalendar(clock.getTimeZone());
            calendar.setTimeInMillis(clock.currentTimeMillis());

            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // Night runs from 22:00 through 05:59, e.g. 23:30 gives hour 23 and counts, while
            // 06:00 gives hour 6 and does not.
            boolean isNight = (currentHour >= 22 || currentHour < 6);
            if (isNight) {
                this.callback.scaleInterval(1.5);
            }
        }
    }

    public final void setCallback(LocationService service) {
        this.callback = service;
    }
}
