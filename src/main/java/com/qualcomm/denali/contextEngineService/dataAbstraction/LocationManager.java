package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * Hands location fixes to listeners.
 */
public interface LocationManager {

    /** Starts fixes to the listener, wanted about every intervalMS. */
    void requestUpdates(LocationListener listener, long intervalMS);

    void removeUpdates(LocationListener listener);
}
