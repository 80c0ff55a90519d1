package com.zalsavo.faar.service.location.sensors;

/**
 * A source of fixes that come without being asked for, handed to its receiver.
 */
public interface LocationSource {

    void setListener(LocationReceiver receiver);

    void start();

    void stop();

    /** Re-requests updates and sets the time (epoch ms) before which fixes are too old. */
    void setInterval(long minFixTime);

    /** Stops updates until the next setInterval or start. */
    void suspend();
}
