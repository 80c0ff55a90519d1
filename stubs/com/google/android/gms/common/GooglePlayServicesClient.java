/*
 * Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesClient (not
 * served on Maven Central): only the callback interfaces the SDK implements.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of the services, connected asynchronously.
 */
public interface GooglePlayServicesClient {

    /** Told when the client has connected or disconnected. */
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    /** Told when connecting failed. */
    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
