/*
 * Wraps one PowerManager wake lock, created once per holder, with acquire and release passed
 * straight through.
 */
package com.zalsavo.faar.service;

import android.content.Context;
import android.os.PowerManager;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class WakeLockHolder {
	
	private final PowerManager.WakeLock wakeLock;
	private final String tag;

	static {
		ProximityPreferences.createLogger( WakeLockHolder.class.getName() );
	}

	public WakeLockHolder(Context context, String tag) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off. Wake locks are
		// reference counted by default, so each acquire needs a matching release.
		this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
		this.tag = tag;
	}
	
	public final void acquire() {
		this.wakeLock.acquire();
	}
	
	public final void release() {
		this.wakeLock.release();
	}
}
