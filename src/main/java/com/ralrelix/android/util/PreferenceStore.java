package com.ralrelix.android.util;

import android.content.SharedPreferences;

/**
 * The run state of the jobs, kept in shared preferences under each job's name.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
