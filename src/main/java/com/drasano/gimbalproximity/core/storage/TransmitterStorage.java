package com.drasano.gimbalproximity.core.storage;

import com.ralrelix.proximity.impl.TransmitterInternal;

public final class TransmitterStorage
{
    /**
     * Writes the payload under the transmitter's identifier, then stores the transmitter itself.
     */
    public static void storeTransmitter(final TransmitterInternal transmitterInternal, final String payload) {
        PayloadCache.getInstance().putPayload(transmitterInternal.getIdentifier(), payload);
        TransmitterCache.getInstance().putTransmitter(transmitterInternal);
    }
}
