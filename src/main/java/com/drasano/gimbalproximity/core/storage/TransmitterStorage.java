package com.drasano.gimbalproximity.core.storage;

import com.ralrelix.proximity.impl.TransmitterInternal;

public final class TransmitterStorage
{
    /**
     * Writes the transmitter's identifier under the payload, then stores the transmitter itself.
     */
    public static void storeTransmitter(final TransmitterInternal transmitterInternal, final String payload) {
        PayloadCache.getInstance().putIdentifier(transmitterInternal.getIdentifier(), payload);
        TransmitterCache.getInstance().putTransmitter(transmitterInternal);
    }
}
