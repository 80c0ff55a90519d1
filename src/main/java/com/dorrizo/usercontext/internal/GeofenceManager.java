package com.dorrizo.usercontext.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrizo.usercontext.listeners.ConnectorPermissionChangeNotifier;

/**
 * The geofence connector's permission: enabled, and enabled in the background. Both hold until
 * disabled; the state is kept in private preferences, so it survives restarts.
 */
public class GeofenceManager extends ConnectorPermissionChangeNotifier {

    private static final String ENABLED = "geofence.enabled";
    private static final String BACKGROUND = "geofence.background";

    private final SharedPreferences preferences;

    public GeofenceManager(Context context) {
        this.preferences = context.getSharedPreferences("com.dorrizo.usercontext.permissions",
                Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return preferences.getBoolean(ENABLED, true);
    }

    public boolean isBackgroundEnabled() {
        return preferences.getBoolean(BACKGROUND, true);
    }

    /**
     * Turns geofencing off, in the background too, and tells the listeners.
     */
    public void disable() {
        preferences.edit().putBoolean(ENABLED, false).putBoolean(BACKGROUND, false).commit();
        notifyPermissionChanged(Boolean.FALSE);
    }
}
