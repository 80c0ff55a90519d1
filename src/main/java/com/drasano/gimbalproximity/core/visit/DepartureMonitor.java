package com.drasano.gimbalproximity.core.visit;

/**
 * keeps track of visits and detects departures, promoting them over to the listeners
 */
public interface DepartureMonitor {

    /**
     * Removes expired visits and reports them.
     */
    void checkDepartures();

    /**
     * When false, DepartureCheckTask stops polling until a visit arrives.
     */
    boolean isActive();

}
