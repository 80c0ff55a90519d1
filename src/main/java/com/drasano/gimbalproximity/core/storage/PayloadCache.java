package com.drasano.gimbalproximity.core.storage;

import com.drasano.gimbalproximity.core.persistence.PreferenceStore;
import com.drasano.gimbalproximity.core.persistence.SharedPreferenceStore;

/**
 * Process-wide persistent cache of payload strings keyed by transmitter identifier. The store is
 * created with capacity 2500.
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
    
    public final String getPayload(final String s) {
        return this.store.get(normalizeKey(s), String.class);
    }
    
    public final void putPayload(final String s, final String s2) {
        // The payload comes first and the key second. Keys are upper-cased, so lookups ignore
        // letter case.
        this.store.put(normalizeKey(s2), s);
    }
    
    private static String normalizeKey(final String s) {
        String upperCase = null;
        if (s != null) {
            upperCase = s.toUpperCase();
        }
        return upperCase;
    }
}
