/*
 * Connects internal visit tracking to a client VisitListener: arrivals and sightings arrive as
 * local broadcasts and are passed on by notifyVisit, while departures come from the VisitTracker
 * through a DepartureNotifier bound to this manager. The constructor needs ProximityInitState to
 * be initialized and takes the visit store and tracker from ServiceLocator. startWithOptions
 * copies visit options into the tracker, registers SessionReceiver once, attaches the notifier and
 * starts the sighting manager; stop undoes these steps and empties the visit store.
 */
package com.drasano.gimbalproximity.core.visit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.proximity.ProximityOptions;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.VisitManager;
import com.drasano.gimbalproximity.InternalVisit;
import com.drasano.gimbalproximity.ProximitySightingManager;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.app.ProximityInitState;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.storage.VisitRepository;

public class ProximityVisitManager implements VisitManager {

	/**
	 * Package-visible so DepartureNotifier logs through the same logger.
	 */
	static final com.ralrelix.logging.Logger log;

	static {
		ProximityPreferences.createLogger(ProximityVisitManager.class.getName());
		log = ProximityPreferences.createLogger(ProximityVisitManager.class.getName());
	}
	
	//Listeners
	VisitListener visitListener;
	
	//Managers
	private ProximitySightingManager sightingManager;
    
    //Logic engines
    private VisitTracker visitTracker;
    
    //Data
    private VisitRepository visitStore;
    /**
     * Non-null only while SessionReceiver is registered; start and stop use it as that flag.
     */
    private LocalBroadcastManager broadcastManager;
    
    //BroadcastReceiver
    private SessionReceiver sessionReceiver;

	/**
	 * Holds a reference back to this manager, so it reads visitListener at the time of each
	 * departure.
	 */
	private DepartureNotifier departureNotifier;

	/**
	 * Throws IllegalStateException when ProximityInitState is not initialized; fields are nulled
	 * first, but the exception means no instance is handed out.
	 */
	public ProximityVisitManager() {
		visitListener = null;
	    sightingManager = null;
	    visitTracker     = null;
	    visitStore       = null;
	    sessionReceiver  = null;
	    departureNotifier = new DepartureNotifier(this);
	    
	    if(ProximityInitState.isInitialized()){
	    	
	    	sightingManager  = new ProximitySightingManager();
	    	
	    	visitStore = ServiceLocator.getInstance().getVisitStore();
	    	
	    	visitTracker = ServiceLocator.getInstance().getVisitTracker();
	    	// Attaching the notifier here means departures reach the listener from construction
	    	// on, before start is called.
	    	visitTracker.setDepartureNotifier(departureNotifier);
	    	
	        sessionReceiver = new SessionReceiver();
	    }else{
	    	throw new IllegalStateException("ProximityVisitManager can not be initialized unless Proximity is initialized. Did you forget to call initialize on Proximity?");
	    }
		
	}
	
	@Override
	public void start() {
		// With null options the tracker keeps its current thresholds and intervals.
		startWithOptions(null);
	}

	/**
	 * Only keys present with a non-null value are applied, and each value must be an Integer or
	 * the cast throws ClassCastException; absent keys leave earlier settings in place.
	 */
	@Override
	public synchronized void startWithOptions(ProximityOptions options) {

		//Setting values from ProximityOptions
        if((options != null) && (options.getOptions() != null)){

        	//set visit option keys
           	if(options.getOptions().get("visit-option-arrival-rssi") != null){
           		// Arrival needs an RSSI strictly above this threshold, so with -70 a sighting at
           		// -70 opens no visit.
           		visitTracker.setArrivalRssiThreshold((Integer) options.getOptions().get("visit-option-arrival-rssi"));
        	}
        	
	        if(options.getOptions().get("visit-option-departure-rssi") != null){
	        	visitTracker.setDepartureRssiThreshold((Integer)
                        options.getOptions().get("visit-option-departure-rssi"));
	        }
			
			if(options.getOptions().get("visit-option-foreground-departure-interval-in-seconds") != null){
				visitTracker.setForegroundDepartureInterval((Integer)options.getOptions().
						get("visit-option-foreground-departure-interval-in-seconds"));
			}
			
			// Seconds; unlike the foreground value, this also replaces the tracker's current
			// interval at once, even while in the foreground.
			if(options.getOptions().get("visit-option-background-departure-interval-in-seconds") != null){
				visitTracker.setBackgroundDepartureInterval((Integer)
                        options.getOptions().get("visit-option-background-departure-interval-in-seconds"));
            }
			
        }

        // Registering only when no manager is held keeps repeated start calls from registering the
        // receiver twice; stop resets it.
        if(broadcastManager == null){
        	broadcastManager = LocalBroadcastManager.getInstance(ApplicationHolder.getInstance().getContext());
		    //receiving the session delete and sightings events
		    broadcastManager.registerReceiver(sessionReceiver, createIntentFilter("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA"));
		    broadcastManager.registerReceiver(sessionReceiver, createIntentFilter("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS"));
        }
        // Re-attached because stop detaches the notifier.
        visitTracker.setDepartureNotifier(departureNotifier);
    	
    	sightingManager.start(options);
    }

	/**
	 * Clearing the store discards open visits without reporting any departures; later departures
	 * are not reported either until the next start.
	 */
	@Override
	public synchronized void stop() {
		sightingManager.stop();
		visitTracker.setDepartureNotifier(null);
	    synchronized(visitStore){
	        visitStore.clear();
	    }
		// Skipped when start never registered the receiver or stop already ran.
		if(broadcastManager != null){
			broadcastManager.unregisterReceiver(sessionReceiver);
			broadcastManager = null;
		}
	}

	@Override
	public void setVisitListener(VisitListener visitListener) {
		this.visitListener = visitListener;
	}

	/**
	 * Copies start time, last update time, dwell time in seconds and transmitter into the client's
	 * visit type.
	 */
	static com.ralrelix.proximity.impl.Visit toGimbalVisit(InternalVisit ev) {
		return new com.ralrelix.proximity.impl.Visit(ev.getStartTime(), ev.getLastUpdateTime(), ev.getDwellTime(), ev.getTransmitter());
	}

	private static IntentFilter createIntentFilter(String intentAction) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(intentAction);
        return intentFilter;
	}

	final class SessionReceiver extends BroadcastReceiver{
		private ProximityVisitManager visitManager;
		
		SessionReceiver(){
			visitManager = ProximityVisitManager.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// A session delete empties the visit store without reporting departures for the visits
			// removed.
			if(ProximityVisitManager.isDeleteSessionIntent(intent)){//handle delete session
	            synchronized(visitManager.visitStore){
	                visitManager.visitStore.clear();
	            }
			}else if(ProximityVisitManager.isSightingsIntent(intent)){
				// Expects the extras to carry the sighting and the VisitEvent under these keys.
				Sighting sighting = intent.getExtras().getParcelable("sighting");
				VisitEvent event = intent.getExtras().getParcelable("internal_visit");
				visitManager.notifyVisit(event, sighting);
			}
		}
	}

	/**
	 * Ignores a null event and visits where isGimbalVisit is false. An arrival event goes to
	 * didArrive; any other event goes to receivedSighting with the visit's last update time and
	 * the sighting's RSSI, so sighting must be non-null there.
	 */
	protected final void notifyVisit(VisitEvent event, Sighting sighting) {
		if((event != null) && event.getVisit().isGimbalVisit()){
            InternalVisit visit = event.getVisit();
            if(visitListener != null){
                com.ralrelix.proximity.impl.Visit gimbalVisit = toGimbalVisit(visit);
                if(event.isArrival()){
                	log.debug("visit arrived event for visit {}",gimbalVisit.toString());
                    visitListener.didArrive(gimbalVisit);
                }else{
                	log.debug("visit sighted event for transmitter {}",gimbalVisit.getTransmitter().getName());
                    visitListener.receivedSighting(gimbalVisit,gimbalVisit.getLastUpdateTime(), sighting.getRssi());
                }
            }else{
            	log.debug("Visit callback is null , not informing the client");
            }
		}
	}

	protected static boolean isDeleteSessionIntent(Intent intent){
		return "com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA".equals(intent.getAction());
	}
	
	protected static boolean isSightingsIntent(Intent intent){
		return "com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS".equals(intent.getAction());
	}
}
