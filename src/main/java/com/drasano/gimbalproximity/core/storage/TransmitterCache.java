/*
 * Process-wide persistent cache of transmitters keyed by transmitter identifier, created on the
 * first getInstance() call. Together with PayloadCache it forms a two-step lookup: payload to
 * identifier there, identifier to transmitter here.
 */
package com.drasano.gimbalproximity.core.storage;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.core.persistence.PreferenceStore;
import com.drasano.gimbalproximity.core.persistence.SharedPreferenceStore;

public final class TransmitterCache
{
    private static TransmitterCache instance;
    private PreferenceStore<TransmitterInternal> store;
    
    private TransmitterCache() {
        // Unlike the payload store, this store is created without a capacity argument.
        this.store = new SharedPreferenceStore<TransmitterInternal>("proximity.transmitters");
    }
    
    public static TransmitterCache getInstance() {
        if (TransmitterCache.instance == null) {
            TransmitterCache.instance = new TransmitterCache();
        }
        return TransmitterCache.instance;
    }
    
    public final TransmitterInternal getTransmitter(final String s) {
        return this.store.get(s, TransmitterInternal.class);
    }
    
    public final void putTransmitter(final TransmitterInternal transmitterInternal) {
        // Keys are used as given, with no upper-casing, so lookups must match the identifier's
        // case.
        this.store.put(transmitterInternal.getIdentifier(), transmitterInternal);
    }
}
