/*
 * Stand-in for Google Play Services' com.google.android.gms.location.LocationClient (not served on
 * Maven Central): only the members the SDK uses, handing on to Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Fused location over the platform providers: the last fix is the newest any provider has, updates
 * come from GPS for high accuracy, else from the network provider.
 */
public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager locationManager;
    private final ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /** Connects asynchronously: onConnected follows on the main thread. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onConnected(null);
            }
        });
    }

    /** The newest fix of any provider, or null. */
    public Location getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Delivers the updates on the calling thread's looper. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        synchronized (listeners) {
            listeners.put(listener, platformListener);
        }
        locationManager.requestLocationUpdates(provider, request.interval, 0, platformListener, Looper.myLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener;
        synchronized (listeners) {
            platformListener = listeners.remove(listener);
        }
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }
}
