/*
 * Gives a random yes or no for sampling, and offers static helpers that build a SensorSource and a
 * LocationSensor from the shared PluginManager.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import android.content.Context;

import com.dorrizo.usercontext.core.config.defaults.DefaultConfiguration;
import com.zalsavo.faar.plugin.PluginManager;
import com.dorrizo.usercontext.internal.sensor.LocationSensor;
import com.dorrizo.usercontext.internal.sensor.SensorSource;

public final class SampleGate {
	private double probability;

	/**
	 * Creates a gate that lets about five percent of samples through.
	 */
	public SampleGate(byte ignored) {
		this.probability = 0.05;
	}

	public final boolean shouldSample() {
		// Math.random returns values in [0, 1), so the chance of true equals the probability.
		return Math.random() <= this.probability;
	}

	/**
	 * Leaves probability at its default of 0.0.
	 */
	public SampleGate() {}
	
	public static SensorSource createUserContext(Context context) {
		return new SensorSource(new DefaultConfiguration(), PluginManager.getInstance(context));
	}
	
	public static LocationSensor createUsageCollector(Context context) {
		return new LocationSensor(PluginManager.getInstance(context));
	}
}
