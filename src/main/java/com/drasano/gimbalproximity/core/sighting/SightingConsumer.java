package com.drasano.gimbalproximity.core.sighting;

import com.drasano.gimbalproximity.ResponseCallback;

/**
 * Consumes the processed {@link com.drasano.gimbalproximity.core.sighting.Sighting}s
 * for further processing.
 *
 */
public interface SightingConsumer {
    /**
     * Submits a Sighting to the consumer for processing.
     * @param sighting the Sighting to processs
     */
    void submit(Sighting sighting);

    /**
     * This interface fixes only the long type; implementations decide what the timestamp tracks.
     */
    long getLastTime();

    /**
     * Provides a callback hook to the consumer to perform any needed work
     * @param callback for performing more work
     */
    void sync(ResponseCallback<Void> callback);
}
