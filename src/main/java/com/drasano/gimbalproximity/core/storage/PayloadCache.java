/*
 * Lazily created singleton mapping payload strings to transmitter identifiers in a persistent
 * store. TransmitterStorage writes an identifier here under a payload, and getIdentifier() reads
 * it back, which is the first step of finding a transmitter by payload.
 */
package com.drasano.gimbalproximity.core.storage;

import com.drasano.gimbalproximity.core.persistence.PreferenceStore;
import com.drasano.gimbalproximity.core.persistence.SharedPreferenceStore;

/**
 * Process-wide persistent cache of transmitter identifiers keyed by payload. The store is created
 * with capacity 2500.
 */
public final class PayloadCache
{
    private static PayloadCache instance;
    private static int capacity = 2500;
    private PreferenceStore<String> store;
    
    private PayloadCache() {
        this.store = new SharedPreferenceStore<String>("proximity.payloads", PayloadCache.capacity);
    }
    
    public static PayloadCache getInstance() {
        if (PayloadCache.instance == null) {
            PayloadCache.instance = new PayloadCache();
        }
        return PayloadCache.instance;
    }
    
    /**
     * Normalizes the key the same way putIdentifier() does, so the casing used when storing never
     * matters. For a missing key it returns whatever the store yields.
     */
    public final String getIdentifier(final String payload) {
        return this.store.get(normalizeKey(payload), String.class);
    }
    
    /**
     * The identifier (the value) comes first and the payload (the key) second; TransmitterStorage
     * passes them in that order.
     */
    public final void putIdentifier(final String identifier, final String payload) {
        // Keys are upper-cased, so lookups ignore letter case.
        this.store.put(normalizeKey(payload), identifier);
    }
    
    /**
     * A null key passes through as null instead of throwing; otherwise "ab12" becomes "AB12".
     */
    private static String normalizeKey(final String s) {
        String upperCase = null;
        if (s != null) {
            upperCase = s.toUpperCase();
        }
        return upperCase;
    }
}
