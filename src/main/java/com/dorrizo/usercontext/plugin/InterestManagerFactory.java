/*
 * Static factory that returns a new InterestManager on each call, reading the context's permission
 * preferences.
 */
package com.dorrizo.usercontext.plugin;

import android.content.Context;

import com.dorrizo.usercontext.internal.InterestManager;

public final class InterestManagerFactory {

    private InterestManagerFactory() {
    }

    public static InterestManager create(Context context) {
        return new InterestManager(context);
    }
}
