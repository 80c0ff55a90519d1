/*
 * Starts and stops location tracking in step with the device airplane-mode setting. start marks
 * the controller started and, if the setting reads off, starts both the LocationMonitor and the
 * LocationSource. Change callbacks rerun that check, and turning airplane mode on pauses the
 * monitor. stop clears the flag, pauses the monitor and stops the source.
 */
package com.zalsavo.faar.service.location;

import android.content.Context;
import android.provider.Settings;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.sensors.LocationSource;
import com.dorrizo.usercontext.model.LocationServiceListener;

import java.util.ArrayList;

public class AirplaneModeController implements AirplaneModeListener {

	static {
		ProximityPreferences.createLogger(AirplaneModeController.class.getName());
	}

	private final Context context;
	private final LocationMonitor locationMonitor;
	private final LocationSource locationSource;
	private final ArrayList<LocationServiceListener> receivers;
	private boolean started = false;

	public AirplaneModeController(Context context,
			LocationMonitor locationMonitor, LocationSource locationSource) {
		this.context = context;
		this.locationMonitor = locationMonitor;
		this.locationSource = locationSource;
		this.receivers = new ArrayList<LocationServiceListener>();
	}

	public final void start() {
		started = true;
		checkAirplaneMode();
	}

	private void checkAirplaneMode() {
		// Change callbacks that arrive before start or after stop do nothing.
		if (!started) {
			return;
		}
		// The system setting is read with 0 as the default, so a missing value counts as airplane
		// mode off.
		boolean airplaneModeOn = Settings.System.getInt(
				context.getContentResolver(), "airplane_mode_on", 0) != 0;
		if (!airplaneModeOn) {
			locationMonitor.start();
			locationSource.start();
		}
	}

	public final void stop() {
		started = false;
		locationMonitor.pause();
		locationSource.stop();
	}

	public final void pauseLocation() {
		// pauseMonitoring only calls pause, so the started flag stays set and a later
		// airplane-mode change can restart tracking.
		locationMonitor.pauseMonitoring();
	}

	@Override
	public final void onAirplaneModeOn() {
		// Only the monitor is paused; the location source keeps running.
		locationMonitor.pause();
	}

	@Override
	public final void onAirplaneModeChanged() {
		checkAirplaneMode();
	}

	public final boolean isStarted() {
		return started;
	}

	public final void notifyListeners() {
		synchronized (receivers) {
			// the listeners are walked under the lock, but none is called
			for (LocationServiceListener receiver : receivers) {
			}
		}
	}
}
