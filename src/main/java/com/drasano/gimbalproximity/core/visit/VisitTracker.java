/*
 * Keeps one open visit per transmitter identifier in a VisitRepository. Each sighting either opens
 * a visit, when none is open and the RSSI passes the arrival threshold, or refreshes the open one,
 * when it passes the departure threshold; onSighting returns the matching event or null.
 * checkDepartures drops visits not updated within the current departure interval, which the
 * ForegroundListener callbacks switch, and passes them to the DepartureNotifier if one is set.
 * Arrival listeners hear of every new visit, so a waiting DepartureCheckTask can resume.
 */
package com.drasano.gimbalproximity.core.visit;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.InternalVisit;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.storage.VisitRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * breaks down a sighting into its possible visits.
 */
public class VisitTracker implements com.ralrelix.android.lifecycle.ForegroundListener, DepartureMonitor{

    private static final com.ralrelix.logging.Logger log;

    static {
        ProximityPreferences.createLogger(VisitTracker.class.getName());
        log = ProximityPreferences.createLogger(VisitTracker.class.getName());
    }

    private final VisitRepository visitStore;
    /**
     * Copy-on-write so listeners can be added from another thread while arrivals are being
     * announced.
     */
    private final List<VisitChangeListener> arrivalListeners = new CopyOnWriteArrayList<VisitChangeListener>();
    /**
     * While null, checkDepartures still removes expired visits but reports none.
     */
    private DepartureNotifier departureNotifier;

    /* RSSI thresholds, set from ProximityOptions */
    private Integer arrivalRssiThreshold = null;
    /**
     * Null leaves the matching check off, so any RSSI passes.
     */
    private Integer departureRssiThreshold = null;
    /**
     * Seconds without a sighting after which a visit counts as departed, in foreground and in background.
     */
    private int foregroundDepartureInterval = 10;
    private int backgroundDepartureInterval = 300;
    /**
     * Starts with the background interval until onForeground() switches to the foreground one.
     */
    private int departureInterval = backgroundDepartureInterval;


    public VisitTracker(VisitRepository visitStore) {
        this.visitStore = visitStore;
    }

    public final void setDepartureNotifier(DepartureNotifier departureNotifier) {
        this.departureNotifier = departureNotifier;
    }

    /**
     * Builds a candidate keyed by the transmitter's identifier; returns null when the RSSI does
     * not pass the relevant threshold.
     */
    public final VisitEvent onSighting(TransmitterInternal transmitter, Date sightedTime, int rssi){
        InternalVisit visitCandidate = new InternalVisit();
        visitCandidate.setTransmitter(transmitter);
        visitCandidate.setIdentifier(transmitter.getIdentifier());
        return processVisit(visitCandidate, sightedTime, rssi);
    }

    public final void setArrivalRssiThreshold(Integer arrivalRssiThreshold) {
        this.arrivalRssiThreshold = arrivalRssiThreshold;
    }

    public final void setDepartureRssiThreshold(Integer departureRssiThreshold) {
        this.departureRssiThreshold = departureRssiThreshold;
    }

    /**
     * Lookup and update run under the store's monitor, the same lock checkDepartures takes, so a
     * sighting and a departure scan never interleave.
     */
    private VisitEvent processVisit(InternalVisit candidate, Date sightedTime, int rssi) {
        VisitEvent visitEvent = null;
        synchronized (visitStore) {
            InternalVisit processedVisit;

            // is there a current visit?
            processedVisit = visitStore.getVisit(candidate.getIdentifier());
            // Comparisons are strict: with an arrival threshold of -70, RSSI -70 opens no visit
            // and -69 does; the departure threshold works the same way for updates.
            if (processedVisit == null) {

                // create the new visit
                if (arrivalRssiThreshold == null || rssi > arrivalRssiThreshold) {
                    candidate.setDwellTime(0L);
                    candidate.setStartTime(sightedTime);
                    candidate.setLastUpdateTime(sightedTime);
                    candidate.setTransmitter(candidate.getTransmitter());
                    visitStore.putVisit(candidate.getIdentifier(), candidate);
                    // Listeners run while the store lock is still held, after the visit is stored.
                    visitEvent = new VisitEvent(candidate, true);

                    // visit arrival
                    for (VisitChangeListener arrivalListener : arrivalListeners) {
                        //notify all visit listeners in case of an actual arrival
                        arrivalListener.onVisitsChanged();
                    }
                }
            } else {
                // update existing visit
                if (departureRssiThreshold == null || rssi > departureRssiThreshold) {
                    // Dwell is whole seconds from the start, truncated: a start at 0 ms and a
                    // sighting at 45,900 ms give 45.
                    processedVisit.setDwellTime(
                            (sightedTime.getTime() - processedVisit.getStartTime().getTime()) / 1000);
                    processedVisit.setLastUpdateTime(sightedTime);
                    processedVisit.setTransmitter(candidate.getTransmitter());
                    visitStore.putVisit(processedVisit.getIdentifier(), processedVisit);

                    //create a visit event
                    visitEvent = new VisitEvent(processedVisit, false);
                }
            }
        }
        return visitEvent;
    }

    /**
     * Takes effect at the next onForeground(); the current interval is unchanged.
     */
    public final void setForegroundDepartureInterval(int foregroundDepartureInterval) {
        this.foregroundDepartureInterval = foregroundDepartureInterval;
    }

    /**
     * Also replaces the current interval immediately, even while in the foreground, until the next
     * onForeground or onBackground.
     */
    public final void setBackgroundDepartureInterval(int backgroundDepartureInterval) {
        this.backgroundDepartureInterval = backgroundDepartureInterval;
        this.departureInterval = backgroundDepartureInterval;
    }



    @Override
    public final void onForeground() {
        departureInterval = foregroundDepartureInterval;
        log.debug("Changed to foreground departure interval [{}]", departureInterval);
    }

    @Override
    public final void onBackground() {
        departureInterval = backgroundDepartureInterval;
        log.debug("Changed to background departure interval [{}]", departureInterval);
    }

    @Override
    public final boolean isActive() {
        // True while any visit is open; a DepartureCheckTask built on this tracker uses it to
        // decide whether to keep checking.
        return visitStore.hasVisits();
    }

    @Override
    public final void checkDepartures() {
        log.debug("checking for visit depart events");
        // Expired visits are collected first and removed in a second pass, so nothing is removed
        // while the store's visit collection is being iterated.
        List<InternalVisit> expiredVisits = new ArrayList<InternalVisit>();
        synchronized (visitStore) {
            for (InternalVisit internalVisit : visitStore.getAllVisits()) {
                long diff = System.currentTimeMillis() - internalVisit.getLastUpdateTime().getTime();
                // The interval is in seconds: with 300, a visit last updated 300,001 ms ago
                // expires and one updated exactly 300,000 ms ago does not.
                if (diff > departureInterval * 1000) {
                    expiredVisits.add(internalVisit);
                }
            }

            for (InternalVisit expiredVisit : expiredVisits) {
                //let's get rid of expired visit. if another sighting occurs
                //from the same transmitter. it gets arrival later
                visitStore.removeVisit(expiredVisit.getIdentifier());

            }
        }

        // Notification happens after the lock is released, so listener code does not run while
        // holding the store.
        if (departureNotifier != null) {
            departureNotifier.notifyDepartures(expiredVisits);
        }

    }

    /**
     * Listeners are called on every new visit and never removed here.
     */
    public final void addArrivalListener(VisitChangeListener arrivalListener) {
        this.arrivalListeners.add(arrivalListener);
    }

}
