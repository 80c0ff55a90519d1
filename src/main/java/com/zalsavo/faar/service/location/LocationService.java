package com.zalsavo.faar.service.location;

/**
 * The location monitor as the rest of the service sees it: its worker, its wake-ups and its
 * interval.
 */
public interface LocationService extends Runnable {

    /** Wakes the worker waiting for the alarm. */
    void onWorkerIdle();

    /** Asks the worker for another pass at once. */
    void requestWake();

    /** Raises the current interval to the given one (ms), capped by the hub's maximum. */
    void clampInterval(long interval);

    /** Multiplies the current interval by the factor, through clampInterval. */
    void scaleInterval(double factor);

    void setInterval(long interval);
}
