/*
 * Static factory that returns a new GeofenceManager on each call, backed by the context's
 * permission preferences.
 */
package com.dorrizo.usercontext.plugin;

import android.content.Context;

import com.dorrizo.usercontext.internal.GeofenceManager;

public final class GeofenceManagerFactory {

    private GeofenceManagerFactory() {
    }

    public static GeofenceManager create(Context context) {
        return new GeofenceManager(context);
    }
}
