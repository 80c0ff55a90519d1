package com.zalsavo.faar.service.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The service's own settings in private preferences: push sender and registration, the
 * application version last registered for push, and whether profiles are generated.
 */
public class FaarPreferences {

    private static final String PUSH_TOKEN = "push.token";
    private static final String PUSH_REGISTRATION_ID = "push.registration.id";
    private static final String APPLICATION_VERSION = "application.version";
    private static final String PROFILE_GENERATION = "profile.generation";

    private final SharedPreferences preferences;

    public FaarPreferences(Context context) {
        this.preferences = context.getSharedPreferences("com.zalsavo.faar.preferences", Context.MODE_PRIVATE);
    }

    /** The push sender ID, or null before one is registered. */
    public String getPushToken() {
        return preferences.getString(PUSH_TOKEN, null);
    }

    public void setPushToken(String pushToken) {
        preferences.edit().putString(PUSH_TOKEN, pushToken).commit();
    }

    /** The push registration ID the backend holds, or null before one is sent. */
    public String getPushRegistrationId() {
        return preferences.getString(PUSH_REGISTRATION_ID, null);
    }

    public void setPushRegistrationId(String registrationId) {
        preferences.edit().putString(PUSH_REGISTRATION_ID, registrationId).commit();
    }

    /** The stored version code, 0 when none is stored. */
    public int getApplicationVersion() {
        return preferences.getInt(APPLICATION_VERSION, 0);
    }

    public void setApplicationVersion(int versionCode) {
        preferences.edit().putInt(APPLICATION_VERSION, versionCode).commit();
    }

    /** On until disabled. */
    public boolean isProfileGenerationEnabled() {
        return preferences.getBoolean(PROFILE_GENERATION, true);
    }

    public void enableProfileGeneration() {
        preferences.edit().putBoolean(PROFILE_GENERATION, true).commit();
    }

    public void disableProfileGeneration() {
        preferences.edit().putBoolean(PROFILE_GENERATION, false).commit();
    }
}
