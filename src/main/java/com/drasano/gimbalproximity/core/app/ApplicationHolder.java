/*
 * Keeps one process-wide application context. Call init before getInstance, which returns null
 * until then, and each later init replaces the holder.
 */
package com.drasano.gimbalproximity.core.app;

import android.content.Context;

/**
 * Holds the application context the SDK was initialized with.
 */
public final class ApplicationHolder {

    private static ApplicationHolder instance;

    private final Context context;

    private ApplicationHolder(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        // Keeping the application context rather than the one passed ties the holder to the
        // process, not to an activity.
        instance = new ApplicationHolder(context.getApplicationContext());
    }

    public static synchronized ApplicationHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
