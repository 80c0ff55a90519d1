package com.dorrizo.usercontext.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrizo.usercontext.listeners.ConnectorPermissionChangeNotifier;

/**
 * The interests connector's permission. It holds until disabled; the state is kept in private
 * preferences, so it survives restarts.
 */
public class InterestManager extends ConnectorPermissionChangeNotifier {

    private static final String ENABLED = "interests.enabled";

    private final SharedPreferences preferences;

    public InterestManager(Context context) {
        this.preferences = context.getSharedPreferences("com.dorrizo.usercontext.permissions",
                Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return preferences.getBoolean(ENABLED, true);
    }

    /**
     * Turns interests off and tells the listeners.
     */
    public void disable() {
        preferences.edit().putBoolean(ENABLED, false).commit();
        notifyPermissionChanged(Boolean.FALSE);
    }
}
