/*
 * Runs a Play Services location request on an AsyncTask worker thread that has its own looper. It
 * asks for high-accuracy fixes every 5 seconds, at most once per second, and writes each delivered
 * location into the LocationFix it was given. removeLocationUpdates unregisters the listener and
 * quits the looper, which lets doInBackground return.
 */
package com.drasano.gimbalproximity.core.location.googleplayservices;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.drasano.gimbalproximity.core.location.LocationFix;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * Background task to load location data.
 * 
 */
public class LocationUpdate extends AsyncTask<Void, Void, Void> implements LocationListener{

    private LocationClient locationClient;
    private LocationFix initialLocation;
    /**
     * The field is volatile because it is set on the worker thread and read by whichever thread
     * calls removeLocationUpdates.
     */
    private volatile Looper looper;

    static {
        ProximityPreferences.createLogger(LocationUpdate.class.getSimpleName());
    }

    public LocationUpdate(LocationClient client, LocationFix loc) {
        locationClient = client;
        initialLocation = loc;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Play Services delivers listener callbacks on the requesting thread's looper, so this
        // worker thread needs one. loop() blocks, and doInBackground does not return until
        // removeLocationUpdates quits the looper.
        Looper.prepare();
        looper = Looper.myLooper();
        LocationRequest request = LocationRequest.create();
        request.setInterval(LocationUtils.UPDATE_INTERVAL_IN_MILLISECONDS);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setFastestInterval(LocationUtils.FAST_INTERVAL_CEILING_IN_MILLISECONDS);
        locationClient.requestLocationUpdates(request, this);
        Looper.loop();
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // This updates the passed-in fix in place, so getUdpdatedLocation returns that same object
        // holding the latest values.
        initialLocation.update(location);
    }


    public void removeLocationUpdates() {
        locationClient.removeLocationUpdates(this);
        // If the worker has not yet created its looper, only the listener removal happens here.
        if (looper != null) {
            looper.quit();
        }
    }

    public LocationFix getUdpdatedLocation() {
        return initialLocation;
    }
}
