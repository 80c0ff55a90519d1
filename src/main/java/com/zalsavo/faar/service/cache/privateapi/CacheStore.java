package com.zalsavo.faar.service.cache.privateapi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Time stamps kept across restarts in private preferences.
 */
public class CacheStore {
    private final SharedPreferences preferences;

    public CacheStore(Context context) {
        this.preferences = context.getSharedPreferences("com.zalsavo.faar.cache", Context.MODE_PRIVATE);
    }

    /** @return the value, null if none was put */
    public Long get(String key) {
        return preferences.contains(key) ? Long.valueOf(preferences.getLong(key, 0L)) : null;
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
