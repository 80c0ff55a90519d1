/*
 * Turns raw sightings into in-process broadcasts through one shared instance. saveSighting passes
 * a sighting to a SightingStoreImpl built around this handler, and handleSighting smooths the
 * RSSI, checks the transmitter filter and the visit tracker, then broadcasts when the transmitter
 * is allowed or a visit arrival occurs. Both public methods are synchronized on the instance, so
 * saving and handling never overlap.
 */
package com.drasano.gimbalproximity.core.sighting;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.drasano.gimbalproximity.core.sighting.resolver.SightingStore;
import com.drasano.gimbalproximity.core.sighting.resolver.SightingStoreImpl;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.visit.VisitEvent;
import com.drasano.gimbalproximity.core.visit.VisitTracker;

public class SightingBroadcaster implements SightingHandler {

    private static SightingBroadcaster instance;
    
    private final SightingStore storage;
    private final RssiFilter rssiFilter;
    private final TransmitterFilter transmitterFilter;
    private final VisitTracker visitRecorder;

    static {
        ProximityPreferences.createLogger(SightingBroadcaster.class.getName());
    }
    
    public static SightingBroadcaster getInstance() {
        if (instance == null) {
            synchronized (SightingBroadcaster.class) {
                if (instance == null) {
                    instance = new SightingBroadcaster();
                }
            }
        }

        return instance;
    }

    /**
     * Takes the filters and visit tracker from ServiceLocator, so the locator must be able to
     * supply them before the first getInstance call.
     */
    private SightingBroadcaster() {
        this.storage = new SightingStoreImpl(this);
        this.rssiFilter = ServiceLocator.getInstance().getRssiFilter();
        this.transmitterFilter = ServiceLocator.getInstance().getTransmitterFilter();
        this.visitRecorder = ServiceLocator.getInstance().getVisitTracker();
    }

    /**
     * Stores the sighting locally.
     * 
     * @param sighting
     *            the sighting to store
     * @param sessionId
     *            the receiver UUID the sighting is stored under
     */
    public final synchronized void saveSighting(Sighting sighting, String sessionId) {
        storage.resolve(sighting, sessionId);
    }

    /**
     * Broadcasts a locally sent sighting to feed client listeners
     * 
     * @param sighting
     *            a sighting, composed of receiver data
     * @param transmitter
     *            transmitter data
     */
    @Override
    public final synchronized void handleSighting(Sighting sighting, TransmitterInternal transmitter) {

        // Filter RSSI
        int filteredRssi = rssiFilter.resolveSignal(sighting.getRssi(), transmitter.getIdentifier());
        // Written back before visit tracking and broadcasting, so the visit tracker and listeners
        // both see the filtered RSSI rather than the raw one.
        sighting.setRssi(filteredRssi);
            
        // Check filter
        boolean shouldBroadcastSighting = transmitterFilter.isAllowed(transmitter.getIdentifier());
        
        // Check visits. An arrival is always broadcast
        VisitEvent visit = visitRecorder.onSighting(transmitter, sighting.getDate(),  filteredRssi);
        // A disallowed transmitter still broadcasts on an arrival; any other visit event on a
        // disallowed transmitter produces no broadcast.
        if ( shouldBroadcastSighting || ( visit != null && visit.isArrival())){
            Intent intent = new Intent("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS");
            intent.putExtra("sighting", sighting);
            intent.putExtra("transmitter", transmitter);
            
            // Any visit event, arrival or not, rides along under "internal_visit" whenever a
            // broadcast goes out; with no visit the extra is absent.
            if (visit != null) {
                intent.putExtra(
                        "internal_visit",
                        visit);
            }
            
            // Only receivers registered with the application's LocalBroadcastManager for this
            // action get the intent.
            LocalBroadcastManager mgr = LocalBroadcastManager
                    .getInstance(ApplicationHolder.getInstance().getContext());
            mgr.sendBroadcast(intent);
        }
    }
}
