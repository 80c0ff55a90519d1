/*
 * Persists InternalVisit objects in a SharedPreferenceStore whose name comes from the constructor
 * argument. It offers get, put and remove by key, plus listing, clearing and an emptiness check
 * over the whole store.
 */
package com.drasano.gimbalproximity.core.storage;

import com.drasano.gimbalproximity.InternalVisit;
import com.drasano.gimbalproximity.core.persistence.PreferenceStore;
import com.drasano.gimbalproximity.core.persistence.SharedPreferenceStore;

import java.util.List;

public final class VisitRepository
{
    private PreferenceStore<InternalVisit> repository;
    
    public VisitRepository(final String s) {
        this.repository = null;
        // Each name gets its own store: new VisitRepository("home") uses "VisitRepository.home",
        // kept apart from every other name.
        this.repository = new SharedPreferenceStore<InternalVisit>("VisitRepository." + s);
    }
    
    public final void clear() {
        this.repository.clear();
    }
    
    public final InternalVisit getVisit(final String s) {
        return this.repository.get(s, InternalVisit.class);
    }
    
    public final void putVisit(final String s, final InternalVisit internalVisit) {
        this.repository.put(s, internalVisit);
    }
    
    public final List<InternalVisit> getAllVisits() {
        return this.repository.getAll(InternalVisit.class);
    }
    
    public final void removeVisit(final String s) {
        this.repository.remove(s);
    }
    
    /**
     * Checks the store's size instead of loading every visit through getAllVisits().
     */
    public final boolean hasVisits() {
        return this.repository.size() > 0;
    }
}
