package com.drasano.gimbalproximity.core.service;

import com.drasano.gimbalproximity.core.visit.VisitTracker;

/**
 * Gives ProximityEngine the visit tracker its departure job watches.
 */
public interface JobProvider {

	VisitTracker getVisitTracker();
}
