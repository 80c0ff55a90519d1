package com.zalsavo.faar.service.user.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The anonymous user's credentials: made up once, on first need, and kept in private preferences.
 */
public class UserCredentials {

    private static final String USERNAME = "credentials.username";
    private static final String PASSWORD = "credentials.password";

    private final SharedPreferences preferences;

    public UserCredentials(Context context) {
        this.preferences = context.getSharedPreferences("com.zalsavo.faar.credentials", Context.MODE_PRIVATE);
    }

    /** Makes up a random user name (an e-mail address) and password unless they exist. */
    public synchronized void ensureCreated() {
        if (!preferences.contains(USERNAME)) {
            preferences.edit()
                    .putString(USERNAME, UUID.randomUUID() + "@anonymous.invalid")
                    .putString(PASSWORD, UUID.randomUUID().toString().replace("-", ""))
                    .commit();
        }
    }

    public synchronized String getUsername() {
        ensureCreated();
        return preferences.getString(USERNAME, null);
    }

    public synchronized String getPassword() {
        ensureCreated();
        return preferences.getString(PASSWORD, null);
    }
}
