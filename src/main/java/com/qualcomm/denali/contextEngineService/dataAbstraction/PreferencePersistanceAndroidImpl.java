/*
 * Keeps the engine's boolean settings in a shared preferences file private to the app. Each write
 * is committed before the call returns.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the app's private shared preferences "DenaliContextEngine".
 */
public class PreferencePersistanceAndroidImpl implements PreferencePersistance {

    private final SharedPreferences preferences;

    public PreferencePersistanceAndroidImpl(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        preferences = context.getSharedPreferences("DenaliContextEngine", Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Returns defaultValue when the key has never been set or has been cleared.
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        // commit writes synchronously; its boolean success result is dropped here.
        preferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public void clear() {
        preferences.edit().clear().commit();
    }
}
