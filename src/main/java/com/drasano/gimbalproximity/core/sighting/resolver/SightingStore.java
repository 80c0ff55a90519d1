package com.drasano.gimbalproximity.core.sighting.resolver;

import com.drasano.gimbalproximity.core.sighting.Sighting;

/**
 * In SightingStoreImpl, returning true stops later resolvers from seeing the sighting.
 */
public interface SightingStore {
    /**
     * Tries to resolve a {@link Sighting}
     * @param sighting the {@link Sighting}
     * @param receiverUuid the receiver uuid
     * @return whether the {@link Sighting} was handled
     */
    boolean resolve(Sighting sighting, String receiverUuid);

}
