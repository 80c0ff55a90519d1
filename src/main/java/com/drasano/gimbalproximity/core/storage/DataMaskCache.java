package com.drasano.gimbalproximity.core.storage;

import com.drasano.gimbalproximity.core.persistence.PreferenceStore;
import com.drasano.gimbalproximity.core.persistence.SharedPreferenceStore;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of data masks. Masks persist as hex strings under upper-cased keys, and
 * decoded bytes are also kept in memory.
 */
public final class DataMaskCache
{
    private static DataMaskCache instance;
    private static int capacity = 2500;
    private PreferenceStore<String> store;
    private Map<String, byte[]> entries;
    
    private DataMaskCache() {
        this.store = new SharedPreferenceStore<String>("proximity.datamasks", DataMaskCache.capacity);
        this.entries = new LinkedHashMap<String, byte[]>();
    }
    
    public static DataMaskCache getInstance() {
        if (DataMaskCache.instance == null) {
            DataMaskCache.instance = new DataMaskCache();
        }
        return DataMaskCache.instance;
    }
    
    /**
     * The mask comes first and the key second. The key is upper-cased before storing, and the
     * bytes kept in memory for that key are dropped, so the next getMask decodes the new mask.
     */
    public final void storeMask(final String mask, final String payload) {
        this.store.put(normalizeKey(payload), mask);
        this.entries.remove(payload);
    }
    
    private static String normalizeKey(final String s) {
        String upperCase = null;
        if (s != null) {
            upperCase = s.toUpperCase();
        }
        return upperCase;
    }
    
    // Decodes the persisted hex mask on first use and keeps the bytes in memory.
    public final byte[] getMask(final String s) {
        // The memory map uses the key as given, but the store uses the upper-cased key. "ab" and
        // "AB" share one stored mask but get separate memory entries.
        byte[] fromHex = this.entries.get(s);
        if (fromHex == null) {
            final String normalizeKey = normalizeKey(s);
            final String s2;
            // A stored literal "null" counts as absent and yields a null mask.
            if ((s2 = this.store.get(normalizeKey, String.class)) != null && !s2
                .contentEquals("null")) {
                fromHex = BasicAuthHttpClient.fromHex(s2);
                // Only decoded masks are kept in memory, so a failed decode reads the store again
                // on the next call.
                if (fromHex != null) {
                    this.entries.put(s, fromHex);
                }
            }
        }
        return fromHex;
    }
}
