/*
 * Registers this object for passive-provider updates through the LocationUpdater and hands fixes
 * that are new and accurate enough to the LocationReceiver. start, stop, suspend and setInterval
 * share the started and suspended flags under the object lock; start requests updates only when
 * not started or when suspended, and setInterval registers again while started.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import android.location.LocationManager;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.sensors.LocationReceiver;
import com.zalsavo.faar.service.location.sensors.LocationSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <b>Description:</b>
 * <ul>
 * <li>Listens to the passive location provider and forwards fixes that are
 * recent and accurate enough.
 * 
 */
public class PassiveLocationTracker implements LocationSource, LocationCallback {

	static {
		ProximityPreferences.createLogger(PassiveLocationTracker.class.getName());
	}

	private final LocationUpdater provider;

	/**
	 * Fixes timed before this are dropped; it stays 0 until setInterval runs while started.
	 */
	private long minFixTime;

	private LocationReceiver listener;

	private boolean started;

	private boolean suspended;

	public PassiveLocationTracker(LocationUpdater provider) {
		this.provider = provider;
	}

	@Override
	public final void setListener(LocationReceiver receiver) {
		listener = receiver;
	}

	@Override
	public final boolean isFixAcceptable(LocationEvent fix) {
        // too old
        if (fix.getTime() < minFixTime) {
            return false;
        }

        // not accurate enough
        if (fix.getAccuracy() > 450.0F) {
            return false;
        }

        if (listener != null) {
            listener.enqueue(fix);
        }
        return false;
    }

	@Override
	public final synchronized void start() {
        if (!started || suspended) {
            requestUpdates();
            started = true;
        }		
	}

	private void requestUpdates() {
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.PASSIVE_PROVIDER);
		provider.requestUpdates(1L, this, providers);
		// Each request clears suspended, so a later start while started does nothing.
		suspended = false;
	}

	@Override
    public final synchronized void stop() {
        if (started) {
            // stop leaves suspended as it is; a later start still requests because started is now
            // false.
            provider.stopUpdates();
            started = false;
        }
	}

	@Override
	public final synchronized void setInterval(long minFixTime) {
        if (started) {
            requestUpdates();
            this.minFixTime = minFixTime;
        }
	}

	@Override
    public final synchronized void suspend() {
        // Leaves started true, so setInterval while suspended requests updates again, as does a
        // later start().
        if (started) {
            provider.stopUpdates();
            suspended = true;
        }
	}
}
