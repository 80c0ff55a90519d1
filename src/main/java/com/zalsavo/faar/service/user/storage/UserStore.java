/*
 * Keeps one user in its own private preferences file as four keys, with the ID key marking whether
 * a user exists. getUser builds a new User from those keys on each call, and every method is
 * synchronized on the store.
 */
package com.zalsavo.faar.service.user.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavo.faar.protocol.User;

/**
 * Keeps the current user in private preferences.
 */
public class UserStore {

    private static final String ID = "user.id";
    private static final String EMAIL = "user.email";
    private static final String PASSWORD = "user.password";
    private static final String ROLE = "user.role";

    private final SharedPreferences preferences;

    public UserStore(Context context) {
        this.preferences = context.getSharedPreferences("com.zalsavo.faar.user", Context.MODE_PRIVATE);
    }

    /** The stored user, or null when none is stored. */
    public synchronized User getUser() {
        // Only the ID decides whether a user exists, so the 0L default below never applies.
        if (!preferences.contains(ID)) {
            return null;
        }
        User user = new User();
        user.setId(preferences.getLong(ID, 0L));
        user.setEmail(preferences.getString(EMAIL, null));
        user.setPassword(preferences.getString(PASSWORD, null));
        user.setRole(preferences.getString(ROLE, null));
        return user;
    }

    public synchronized void saveUser(User user) {
        // commit writes before returning, so a getUser made after this on any thread sees the new
        // user.
        preferences.edit()
                .putLong(ID, user.getId())
                .putString(EMAIL, user.getEmail())
                .putString(PASSWORD, user.getPassword())
                .putString(ROLE, user.getRole())
                .commit();
    }

    public synchronized void clearUser() {
        // All four keys go, ID included, so getUser returns null afterwards.
        preferences.edit().remove(ID).remove(EMAIL).remove(PASSWORD).remove(ROLE).commit();
    }
}
