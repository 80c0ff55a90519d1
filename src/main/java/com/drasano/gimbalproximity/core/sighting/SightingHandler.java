package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.proximity.impl.TransmitterInternal;

/**
 * SightingBroadcaster implements this and passes itself to the SightingStoreImpl it creates.
 */
public interface SightingHandler {

    /**
     * Broadcasts a sighting resulting from a hardware receiver transmission
     * event.
     * 
     * @param sightingData
     *            the receiver-based sighting data
     * @param transmitterData
     *            the transmitter-based sighting data
     */
    public void handleSighting(Sighting sightingData,
            TransmitterInternal transmitterData);

}
