package com.drasano.gimbalproximity.core.sighting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.android.util.Clock;
import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.executor.ExecutorFactory;
import com.drasano.gimbalproximity.core.location.LocationClientFactory;
import com.drasano.gimbalproximity.core.location.LocationFacade;
import com.drasano.gimbalproximity.core.location.LocationFix;
import com.drasano.gimbalproximity.core.location.googleplayservices.LocationUpdateListener;
import com.drasano.gimbalproximity.core.queue.SightingQueue;
import com.drasano.gimbalproximity.core.service.client.ConfigurationClient;
import com.drasano.gimbalproximity.core.service.protocol.PostSightingsRequest;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Collects sightings, stamps them with a location, queues them for upload on an executor and hands
 * them to the broadcaster. It also clears the queue when a session-delete broadcast arrives.
 */
public class SightingFacadeImpl extends BroadcastReceiver implements
        LocationUpdateListener, SightingConsumer {

    private static final Logger logger;
    private ConfigurationClient uploadService;
    private ProximityPreferences receiverIdentity;
    private SightingQueue<Sighting> sightingQueue;
    private SightingUploadJob uploadJob;
    /**
     * sync posts only when the queue holds at least this many sightings, so with 1 an empty queue
     * is never posted.
     */
    private int minSightingCount = 1;
    private List<Sighting> pendingSightings;
    private SightingCompressor compressor;
    private LocationFacade locationProvider;
    /**
     * True between onStartUpdate and onStopUpdate. While it is set, submitted sightings are also
     * kept so the end location can overwrite their location.
     */
    private boolean updating = false;
    private ExecutorService executor;

    private LocalBroadcastManager broadcastManager;

    static {
        ProximityPreferences.createLogger(SightingFacadeImpl.class.getName());
        logger = ProximityPreferences.createLogger(SightingFacadeImpl.class.getName());
    }

    public SightingFacadeImpl(ConfigurationClient gimbalApiFacade,
            ProximityPreferences receiverIdentity, Context context, LocationFacade locationFacade) {
        this.uploadService = gimbalApiFacade;
        this.receiverIdentity = receiverIdentity;
        this.locationProvider = locationFacade;
        sightingQueue = new SightingQueue<Sighting>(new Clock(), (byte) 0);
        pendingSightings = new ArrayList<Sighting>();
        compressor = new SightingCompressor();

        // register for delete session events
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(ApplicationHolder.getInstance()
                    .getContext());

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA");
            broadcastManager.registerReceiver(this, filter);
        }

        // create a location client (if available on device)
        LocationFacade client = LocationClientFactory.createLocationClient(context);
        if (client != null) {
            client.setLocationUpdateListener(this);
        }

        // Create executor
        executor = ExecutorFactory.createExecutor();
    }

    /**
     * Sets the job that uploads the queued sightings.
     * 
     * @param uploadJob the upload job, run whenever a new sighting is queued
     */
    public final void setUploadJob(SightingUploadJob uploadJob) {
        this.uploadJob = uploadJob;
    }

    @Override
    public final void submit(final Sighting sighting) {
        // A sighting without a payload is dropped entirely: it is not located, queued or
        // broadcast.
        if (sighting != null && sighting.getPayload() != null) {

            // Apply the last known location
            if (locationProvider != null) {
                // The last known fix may be null, in which case applyLocation leaves the location
                // fields unset.
                LocationFix fix = locationProvider.getLastKnownLocation();
                applyLocation(sighting, fix);
            }

            // Keep sighting for the end location if currently updating
            if (updating) {
                // The same object is also queued below, so a later end location changes the queued
                // sighting too, unless sync has already cloned it.
                pendingSightings.add(sighting);
            }

            // Store sighting in the queue on the executor
            if (executor != null && executor.isShutdown() == false) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        storeSighting(sighting);
                    }
                });
            }

            // hand the sighting over to the broadcaster
            ProximityPreferences prefs = new ProximityPreferences(ApplicationHolder.getInstance()
                    .getContext());
            // The UUID is read from fresh preferences on every call, not from the receiverIdentity
            // given to the constructor.
            SightingBroadcaster.getInstance().saveSighting(sighting, prefs.getUuid());
        }
    }

    @Override
    public final long getLastTime() {
        return sightingQueue.getLastTime();
    }

    @Override
    public final synchronized void sync(
            final ResponseCallback<Void> responseCb) {
        // When the queue is below minSightingCount, nothing is posted and the sync counts as done.
        if (sightingQueue.size() >= minSightingCount) {
            List<Sighting> sightings = sightingQueue.getAll();

            PostSightingsRequest postSightingsRequest = new PostSightingsRequest();

            // Clone the sightings for the request
            List<Sighting> clones = new ArrayList<Sighting>();
            for (Sighting sighting : sightings) {
                clones.add((Sighting) sighting.clone());
            }

            postSightingsRequest.setSightings(clones);
            postSightingsRequest.setReceiverUuid(receiverIdentity.getUuid());

            uploadService.postSightings(postSightingsRequest, new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    clearSightings();
                    responseCb.onSuccess(null);
                }

                @Override
                public void onError(int code, String error) {
                    // Nothing is cleared on error, so the same sightings are sent again on the
                    // next sync.
                    logUploadFailure(code, error);
                    responseCb.onError(code, error);
                }

            });
        } else {
            clearSightings();
            responseCb.onSuccess(null);
        }
    }

    /**
     * Deletes the queued sightings when the session data should be deleted.
     * 
     * @param context The Context from which the intent was received.
     * @param intent The received intent.
     */
    public void onReceive(Context context, Intent intent) {
        if ("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA".equals(intent
                .getAction())) {
            // Delete the queued sightings
            sightingQueue.deleteSessionData();
        }
    }

    /**
     * Unregisters the receiver and stops the executor. Store tasks still waiting are discarded by
     * shutdownNow, and later submits broadcast but queue nothing.
     */
    public final void release() {
        // unregister from broadcast events
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(this);
        }

        // shutdown the executor
        if (executor != null && executor.isShutdown() == false) {
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void onStartUpdate() {
        updating = true;
    }

    @Override
    public void onStopUpdate(LocationFix endLocation) {
        // apply the end location to the sightings received during the update
        updating = false;
        // endLocation may be null, in which case pending sightings keep the last known location
        // set in submit. The list is cleared either way.
        for (Sighting sighting : pendingSightings) {
            applyLocation(sighting, endLocation);
        }
        pendingSightings.clear();
    }

    /**
     * Runs on the executor. uploadJob must be set before the first sighting arrives here. A
     * sighting the compressor returns null for is neither queued nor triggers a flush.
     */
    final void storeSighting(Sighting sighting) {

        // Compress sighting
        Sighting compressedSighting = compressor.compressSighting(sighting);
        if (compressedSighting != null) {
            sightingQueue.add(sighting);
            // Every stored sighting triggers an immediate run of the upload job.
            uploadJob.flush();
        }
    }

    final void clearSightings() {
        sightingQueue.clear();
    }

    static void logUploadFailure(int statusCode, String errorMessage) {
        logger.error(
                "Sightings upload failure:[" + statusCode + "/"
                        + errorMessage + "]");
    }

    /**
     * Applies a location fix to the sighting
     * 
     * @see {@link LocationFix}
     * 
     * @param sighting Sighting object representing an observation of a BLE
     *            payload
     * @param fix Location fix
     */
    private static void applyLocation(final Sighting sighting, LocationFix fix) {
        // A null fix leaves all four fields unchanged. Values are stored as decimal strings, e.g.
        // a latitude of 37.5 becomes "37.5".
        if (fix != null) {
            sighting.setLatitude(Double.toString(fix.getLatitude()));
            sighting.setLongitude(Double.toString(fix.getLongitude()));
            sighting.setAccuracy(Float.toString(fix.getAccuracy()));
            sighting.setFix_time(Long.toString(fix.getTime()));
        }
    }

}
