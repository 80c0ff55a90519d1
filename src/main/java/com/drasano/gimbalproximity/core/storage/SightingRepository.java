/*
 * Stores Sighting objects in an ObjectStore keyed by each sighting's payload. Lookup, the
 * existence check and removal all take that same payload string.
 */
package com.drasano.gimbalproximity.core.storage;

import com.drasano.gimbalproximity.core.persistence.ObjectStore;
import com.drasano.gimbalproximity.core.sighting.Sighting;

public final class SightingRepository
{
    private ObjectStore<Sighting> repository;
    
    public SightingRepository() {
        this.repository = new ObjectStore<Sighting>(Sighting.class);
    }
    
    public final Sighting getSighting(final String s) {
        return this.repository.get(s, Sighting.class);
    }
    
    /**
     * Does a full get, so it is true exactly when getSighting() would return null.
     */
    public final Boolean isMissing(final String s) {
        return this.repository.get(s, Sighting.class) == null;
    }
    
    public final void putSighting(final Sighting sighting) {
        this.repository.put(sighting.getPayload(), sighting);
    }
    
    public final void removeSighting(final String s) {
        this.repository.remove(s);
    }
}
