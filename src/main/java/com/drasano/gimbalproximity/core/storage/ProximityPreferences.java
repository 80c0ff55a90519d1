/*
 * Typed accessors over one private SharedPreferences file. Each field has a fixed key, getters
 * return null when the key was never written, and each setter commits its single value right away.
 * RegistrationManager reads the uuid, app credentials, callback URL and auth token from here and
 * writes server results back.
 */
package com.drasano.gimbalproximity.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelix.logging.Logger;

public final class ProximityPreferences
{
    private Context context;
    
    public ProximityPreferences(final Context context) {
        this.context = context;
    }
    
    public final String getUuid() {
        return this.readString("proximity.uuid.key");
    }
    
    public final void setUuid(final String s) {
        this.writeString("proximity.uuid.key", s);
    }
    
    public final String getAppId() {
        return this.readString("proximity.app.id.key");
    }
    
    public final void setAppId(final String s) {
        this.writeString("proximity.app.id.key", s);
    }
    
    public final String getAppSecret() {
        return this.readString("proximity.app.secret.key");
    }
    
    public final void setAppSecret(final String s) {
        this.writeString("proximity.app.secret.key", s);
    }
    
    public final String getCallbackUrl() {
        return this.readString("proximity.callback.url.key");
    }
    
    public final void setCallbackUrl(final String s) {
        this.writeString("proximity.callback.url.key", s);
    }
    
    public final String getAuthToken() {
        return this.readString("proximity.auth.token.key");
    }
    
    public final void setAuthToken(final String s) {
        this.writeString("proximity.auth.token.key", s);
    }
    
    public final void setRefreshToken(final String s) {
        this.writeString("proximity.refresh.token.key", s);
    }
    
    public final void setUserIdentifier(final String s) {
        this.writeString("proximity.user.identifier.key", s);
    }
    
    public final String getUserIdentifier() {
        return this.readString("proximity.user.identifier.key");
    }
    
    /**
     * Missing keys come back as null, which the registration code treats as "not set".
     */
    private String readString(final String s) {
        return this.getPreferences().getString(s, null);
    }
    
    /**
     * commit() writes synchronously before returning, so the next read sees the value. Passing
     * null removes the key.
     */
    private void writeString(final String s, final String s2) {
        final SharedPreferences.Editor edit = this.getPreferences().edit();
        edit.putString(s, s2);
        edit.commit();
    }
    
    private SharedPreferences getPreferences() {
        // MODE_PRIVATE: only this app can read the file.
        return this.context.getSharedPreferences("proximity.shared.preferences", Context.MODE_PRIVATE);
    }
    
    /**
     * Leaves context null. Every accessor dereferences context, so instances built here cannot
     * read or write preferences.
     */
    public ProximityPreferences() {
    }
    
    /**
     * A new Logger is created on every call; nothing is cached.
     */
    public static Logger createLogger(final String s) {
        return new Logger(s);
    }
}
