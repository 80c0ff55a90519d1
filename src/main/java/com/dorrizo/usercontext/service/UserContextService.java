/*
 * Extends GimbalService to attach two extra sensors once the core exists. onCreate runs the
 * parent's setup first, which publishes the core in ContextHolder.components, then initializes
 * ContextCore. After that it adds a user-context sensor to the beacon source and a usage collector
 * to the proximity source, both made by SampleGate with this service as context.
 */
package com.dorrizo.usercontext.service;

import android.content.Intent;

import com.ralrelix.logging.Logger;
import com.zalsavo.faar.service.location.sensors.impl.SampleGate;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.dorrizo.usercontext.core.ContextCore;
import com.dorrizo.usercontext.core.ContextHolder;
import com.dorrizo.usercontext.core.ServiceComponents;
import com.dorrizo.usercontext.internal.sensor.LocationSensor;
import com.dorrizo.usercontext.internal.sensor.SensorSource;

/**
 * Deprecated class
 *
 */
@Deprecated
public class UserContextService extends GimbalService {

	private static final Logger log = ProximityPreferences.createLogger(GimbalService.class
			.getName());

	private ServiceComponents coreComponents;

	private SensorSource userContextSensor;

	private LocationSensor usageCollector;

	/**
	 * Empty Constructor.
	 */
	@Deprecated
	public UserContextService() {
	}

	@Deprecated
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Deprecated
	@Override
	public void onCreate() {
		try {
			super.onCreate();
			// Read after super.onCreate, because that call is what stores the components.
			this.coreComponents = ContextHolder.components;

			ContextCore.initialize();

			this.userContextSensor = SampleGate
					.createUserContext(this);
			this.coreComponents.getBeaconSource().addSensor(this.userContextSensor);

			this.usageCollector = SampleGate
					.createUsageCollector(this);
			this.coreComponents.getProximitySource().addSensor(
					this.usageCollector);
		} catch (Exception ex) {
			// An exception in any step skips the rest and is only logged, so a later sensor may
			// not be added.
			log.error("FAILED to onCreate()", ex);
		}
	}

	@Deprecated
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
