/*
 * Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesUtil (not
 * served on Maven Central): only the member the SDK uses.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Availability of the services. The stand-ins in this tree ship with the app, so they are always
 * available.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
