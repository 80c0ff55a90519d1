package com.ralrelix.proximity;

import com.drasano.gimbalproximity.core.visit.ProximityVisitManager;

public class ProximityFactory {

	private static ProximityFactory instance = null;
	private ProximityFactory() {
	}
	/**
	 * Lazily creates the single factory on first call.
	 */
	public static ProximityFactory getInstance() {
		if (instance == null) {
			instance = new ProximityFactory();
		}
		return instance;
	}

	/**
	 * Creates a new VisitManager.
	 */
	public VisitManager createVisitManager() {
		// Each call returns a new, separate ProximityVisitManager.
		return new ProximityVisitManager();
	}
}
