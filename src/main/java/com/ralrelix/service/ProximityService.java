package com.ralrelix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.advertisement.ScanWindowListener;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class ProximityService extends Service
{
	private static final Logger log;

	private final IBinder binder = new ProximityBinder();
	private ProximityServiceImpl service;

	/**
	 * Runs once on class load and registers the class name before any instance exists.
	 */
	static
	{
		ProximityPreferences.createLogger(ProximityService.class.getName());
		log = ProximityPreferences.createLogger(ProximityService.class.getName());
	}

	@Override
	public void onCreate()
	{
		try
		{
			super.onCreate();
			// The impl is a process-wide singleton, so a recreated service reuses it. A failure is
			// only logged and leaves service null.
			service = ProximityServiceImpl.getInstance(this);
		}
		catch(Exception e)
		{
			log.error("OnCreate failed", e);
		}
	}

	/**
	 * Keeps the service running until it is explicitly stopped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		return Service.START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return binder;
	}

	public final class ProximityBinder extends Binder implements SightingProvider
	{
		private ProximityService owner;

		public ProximityBinder()
		{
			super();
			owner = ProximityService.this;
		}

		@Override
		public final ScanWindowListener getSightingManager()
		{
			// Reads owner.service on every call, so it is null here if onCreate failed.
			return owner.service.getSightingManager();
		}
	}
}
