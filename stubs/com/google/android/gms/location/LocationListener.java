/*
 * Stand-in for Google Play Services' com.google.android.gms.location.LocationListener (not served on
 * Maven Central).
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the fixes requested through LocationClient.requestLocationUpdates.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
