/*
 * Wraps a Play Services LocationClient behind LocationFacade as one shared instance. init connects
 * the client, and the connection callbacks set the connected flag. getLastKnownLocation returns
 * the cached fix and, at most once per LocationManager interval, starts a LocationUpdate task when
 * that fix is stale or inaccurate. A Timer ends the task after 20 seconds and passes the refined
 * fix to the registered LocationUpdateListener. init must run before getLastKnownLocation, because
 * locationManager is only created there.
 */
package com.drasano.gimbalproximity.core.location.googleplayservices;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.ralrelix.logging.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.drasano.gimbalproximity.core.location.LocationFacade;
import com.drasano.gimbalproximity.core.location.LocationFix;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class LocationClientFacadeImpl implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationFacade{
    
    static {
        ProximityPreferences.createLogger(LocationFacade.class.getName());
    }

    private static final Logger logger = ProximityPreferences.createLogger(LocationFacade.class.getName());
	private static LocationClientFacadeImpl instance = null;
	
	private Context context;
	private LocationClient googleClient;
	/**
	 * This cached fix starts null and is replaced only when a connected client returns a non-null
	 * location; otherwise it keeps its previous value.
	 */
	private LocationFix lastLocation  = null; 
	private LocationUpdate locationUpdate;
	private LocationManager locationManager;
	private Timer timer;
	private LocationUpdateListener updateListener;
	
	private boolean enabled = true;
	private boolean connected = false;
	
	private LocationClientFacadeImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public void init() {
		connected = false;
		googleClient = new LocationClient(context, this, this);
        googleClient.connect();
        // 150 is the initial minimum gap in seconds between update attempts; markLocationFresh
        // raises it to 180 on its first call.
        locationManager = new LocationManager(150, enabled);
	}

	@Override
	public void setLocationUpdateListener(LocationUpdateListener listener) {
	    updateListener = listener;
	}

	@Override
	public LocationFix getLastKnownLocation() {
	    LocationFix currentLocation =  readLastLocation();
	    // Marking the attempt fresh before the checks below means a skipped attempt (disconnected,
	    // no fix, or a fix already good) still waits a full interval before the next try.
	    if (locationManager.shouldRequestNewLocation()) {
            locationManager.markLocationFresh();
            if (connected && currentLocation != null && !locationManager.isLocationValid(currentLocation.getTime(), currentLocation.getAccuracy())) {
                if(updateListener != null) {
                   updateListener.onStartUpdate();
                }
                startLocationUpdates();
                timer = new Timer();
                // This fires once, after 20 * 1000 = 20000 ms, to refresh the cache and end the
                // update, whether or not a better fix arrived.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        readLastLocation();
                        finishUpdates();
                    }

                }, LocationUtils.LOCATION_TIMEOUT_INTERVAL_IN_SECONDS * LocationUtils.MILLISECONDS_PER_SECOND);
             }
        }
	    
	    // The caller gets the fix read at the top; a triggered update reaches only the listener,
	    // through onStopUpdate.
	    return currentLocation;
	}
	
	final LocationFix readLastLocation(){
	    if (LocationUtils.isGooglePlayServicesConnected(context)) {
    	    try {
    	        if (connected) {
    	            Location loc = googleClient.getLastLocation();
    	            if (loc != null) {
    	                lastLocation = new LocationFix(loc);
    	            }
    	        }
    	    } catch (IllegalStateException e) {
    	        logger.error("Fancy Error - Not expected", e);
    	    }    
    	    		    
	    }
	    return lastLocation;
	}
	
	public void startLocationUpdates() {
		if (LocationUtils.isGooglePlayServicesConnected(context) && connected) {
		    locationUpdate = new LocationUpdate(googleClient, lastLocation);
			locationUpdate.execute();
		} 
	}

	public void stopLocationUpdates() {
	    if (LocationUtils.isGooglePlayServicesConnected(context)  && connected) {
	        locationUpdate.removeLocationUpdates();
	    }
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	    connected = false;
	}

	@Override
	public void onConnected(Bundle arg0) {
	    // The interval clock starts at connection time, so getLastKnownLocation triggers no update
	    // during the first 150 seconds after connecting.
	    connected = true;
	    readLastLocation();
	    locationManager.setLastLocationUpdateDate(System.currentTimeMillis());
	}
	
	@Override
	public void onDisconnected() {
	    connected = false;
	}
	
	final void finishUpdates() {
	    if (timer != null) {
	        timer.cancel();
	    }
	    stopLocationUpdates();
        if(updateListener != null) {
           // This reports the fix held by the update task, the same LocationFix object that the
           // task updated in place.
           updateListener.onStopUpdate(locationUpdate.getUdpdatedLocation());
        }
	}
	
	public static LocationClientFacadeImpl getLocationClient(Context context) {
	    if(instance == null) {
	        createInstance(context);
	    }
	    return instance;
	}
	
	/**
	 * The synchronized re-check means that two threads passing getLocationClient's unsynchronized
	 * null check together still create only one instance.
	 */
	private static synchronized void createInstance(Context context) {
	    if(instance == null) {
	        instance = new LocationClientFacadeImpl(context);
	    }
	}
}
