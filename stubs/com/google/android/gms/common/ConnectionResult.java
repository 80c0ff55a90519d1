/*
 * Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult (not served on
 * Maven Central): only the member the SDK uses.
 */
package com.google.android.gms.common;

/**
 * Outcome of connecting to the services.
 */
public class ConnectionResult {

    /** The services are there and usable. */
    public static final int SUCCESS = 0;
}
