package com.drasano.gimbalproximity.core.visit;

/**
 * a listener that get informed once a new visit comes in
 */
public interface VisitChangeListener {

    /**
     * VisitTracker calls this on each new arrival while it holds the visit store lock.
     */
    void onVisitsChanged();

}
