package com.drasano.gimbalproximity.core.sighting.resolver;

import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.storage.SightingRepository;

/***
 * Checks the repository if it already holds the payload we need to handle.
 */
public class RepositoryResolver implements SightingStore {

    private SightingRepository repository;

    static {
        ProximityPreferences.createLogger(RepositoryResolver.class.getName());
    }

    public RepositoryResolver(SightingRepository repository) {
        this.repository = repository;
    }

    /**
     * Stores the {@link Sighting} in the repository if its payload is already known there
     *
     * @param sighting     the {@link Sighting}
     * @param receiverUuid the receiver uuid
     */
    @Override
    public final boolean resolve(Sighting sighting, String receiverUuid) {
        boolean result = false;
        // isMissing returns a Boolean, and unboxing a null result throws NullPointerException.
        if (!this.repository.isMissing(sighting.getPayload()).booleanValue()) {
            // A known payload is only stored and reported as resolved. Later resolvers, including
            // RemoteResolver, never see it, and no handler is called here.
            result = true;
            sighting.getPayload();
            repository.putSighting(sighting);
        }

        return result;
    }
}
