/*
 * Reports departed visits to the client listener held by a ProximityVisitManager, converting each
 * with toGimbalVisit and calling didDepart. The listener is read from the manager for every visit;
 * visits where isGimbalVisit is false, or any visit while no listener is set, are only logged.
 */
package com.drasano.gimbalproximity.core.visit;

import com.drasano.gimbalproximity.InternalVisit;

import java.util.List;

public final class DepartureNotifier {
	public final void notifyDepartures(List<InternalVisit> visits) {
		for (InternalVisit visit : visits) {
            if (visitManager.visitListener != null && visit.isGimbalVisit()) {
                com.ralrelix.proximity.impl.Visit gimbalVisit = ProximityVisitManager.toGimbalVisit(visit);
				ProximityVisitManager.log.debug("visit depart event for visit {}", gimbalVisit);
                visitManager.visitListener.didDepart(gimbalVisit);
            } else {
                ProximityVisitManager.log.debug("Visit callbacks are null , not informing the client");
            }
        }
	}

	private ProximityVisitManager visitManager;

    DepartureNotifier(ProximityVisitManager visitManager) {
        this.visitManager = visitManager;
    }
}
