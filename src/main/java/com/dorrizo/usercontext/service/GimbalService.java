/*
 * Creates a FaarCore when the service is created and gives its components to clients in two ways.
 * onCreate stores the core in the static ContextHolder.components, and onBind returns a
 * LocalBinder whose getters forward to the core. ServiceBridge casts the returned IBinder back to
 * LocalBinder, so that path works only for a client in the same process. An error while creating
 * the core is logged rather than thrown, so the service still starts. onDestroy shuts the core
 * down before the platform teardown.
 */
package com.dorrizo.usercontext.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralrelix.logging.Logger;
import com.fenrirel.telemetry.Telemetry;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.plugin.PluginManager;
import com.zalsavo.faar.service.FaarCore;
import com.zalsavo.faar.service.VersionChecker;
import com.zalsavo.faar.service.activity.ActivityTracker;
import com.zalsavo.faar.service.content.ContentProvider;
import com.zalsavo.faar.service.data.DataService;
import com.zalsavo.faar.service.data.source.LocationSource;
import com.zalsavo.faar.service.location.LocationService;
import com.zalsavo.faar.service.location.geo.GeoService;
import com.zalsavo.faar.service.location.geofence.LocationUpdate;
import com.zalsavo.faar.service.place.PlaceProvider;
import com.zalsavo.faar.service.place.user.activity.ActivityStore;
import com.zalsavo.faar.service.place.user.activity.UserActivityService;
import com.zalsavo.faar.service.ppoi.PpoiRefresher;
import com.zalsavo.faar.service.profile.ProfileGenerator;
import com.zalsavo.faar.service.profile.toggle.ProfileToggleListener;
import com.zalsavo.faar.service.push.Registrar;
import com.zalsavo.faar.service.scan.ScanService;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.faar.service.user.registration.UserApplicationApi;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.core.ContextHolder;
import com.dorrizo.usercontext.core.ServiceComponents;
import com.dorrizo.usercontext.core.Settings;
import com.dorrizo.usercontext.core.event.EventDispatcher;
import com.dorrizo.usercontext.internal.event.listener.ListenerGroup;
import com.dorrizo.usercontext.internal.sensor.SensorRegistry;
import com.dorrizo.usercontext.internal.sensor.source.BeaconSource;
import com.dorrizo.usercontext.internal.sensor.source.ProximitySource;
import com.dorrizo.usercontext.internal.session.ServerModeStarter;
import com.dorrizo.usercontext.internal.session.SessionController;
import com.dorrizo.usercontext.internal.session.context.tracker.ContextTracker;

/**
 * Service that hosts the core components and exposes them through
 * {@link LocalBinder}.
 */
public class GimbalService extends Service {
    static {
        ProximityPreferences.createLogger(GimbalService.class.getName());
    }

    /**
     * Logger for errors raised during onCreate.
     */
    private static final Logger log = ProximityPreferences.createLogger(GimbalService.class
            .getName());

    /**
     * A single binder made with the service and returned for every bind, so all clients share it.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Set in onCreate; the binder's getters read it when they are called, so they work only once
     * onCreate has stored a core.
     */
    private FaarCore core;

    /**
     * Implements ServiceComponents by forwarding each getter to the enclosing service's core with
     * no caching, so each call sees the core as it is at that moment.
     */
    public final class LocalBinder extends Binder implements ServiceComponents {

        private GimbalService service;

        public LocalBinder() {
            super();
            // Captures the outer service in a field for the getters; it is the same object as the
            // implicit outer reference.
            this.service = GimbalService.this;
        }

        @Override
        public final DataService getDataService() {
            // Like every getter below, reads core through the stored service at call time and
            // returns whatever the core returns.
            return service.core.getDataService();
        }

        @Override
        public final ScanService getScanService() {
            return service.core.getScanService();
        }

        @Override
        public final ActivityStore getActivityStore() {
            return service.core.getActivityStore();
        }

        @Override
        public final Registrar getBeaconService() {
            return service.core.getBeaconService();
        }

        @Override
        public final LocationSource getLocationSource() {
            return service.core.getLocationSource();
        }

        @Override
        public final UserContextProperties getProperties() {
            return service.core.getProperties();
        }

        @Override
        public final VersionChecker getEnvironmentService() {
            return service.core.getEnvironmentService();
        }

        @Override
        public final FaarPreferences getPropertiesStore() {
            return service.core.getPropertiesStore();
        }

        /**
         * Returns the core's ProfileToggleListener under the geofence source name; ServiceBridge
         * copies it through this same getter.
         */
        @Override
        public final ProfileToggleListener getGeofenceSource() {
            return service.core.getGeofenceSource();
        }

        @Override
        public final LocationService getLocationService() {
            return service.core.getLocationService();
        }

        @Override
        public final PlaceProvider getActivityService() {
            return service.core.getActivityService();
        }

        @Override
        public final ProfileGenerator getPlaceService() {
            return service.core.getPlaceService();
        }

        @Override
        public final UserActivityService getUserActivityService() {
            return service.core.getUserActivityService();
        }

        @Override
        public final Telemetry getTelemetry() {
            return service.core.getTelemetry();
        }

        @Override
        public final LocationUpdate getGeofenceController() {
            return service.core.getGeofenceController();
        }

        @Override
        public final ContentProvider getContentProvider() {
            return service.core.getContentProvider();
        }

        @Override
        public final UserApplicationApi getUserState() {
            return service.core.getUserState();
        }

        @Override
        public final Settings getSettings() {
            return service.core.getSettings();
        }

        @Override
        public final ContextTracker getTracker() {
            return service.core.getTracker();
        }

        @Override
        public final UserManager getUserService() {
            return service.core.getUserService();
        }

        @Override
        public final SessionController getSessionController() {
            return service.core.getSessionController();
        }

        @Override
        public final EventDispatcher getEventDispatcher() {
            return service.core.getEventDispatcher();
        }

        @Override
        public final BeaconSource getBeaconSource() {
            return service.core.getBeaconSource();
        }

        @Override
        public final ProximitySource getProximitySource() {
            return service.core.getProximitySource();
        }

        @Override
        public final PluginManager getSdkController() {
            return service.core.getSdkController();
        }

        @Override
        public final GeoService getGeoService() {
            return service.core.getGeoService();
        }

        @Override
        public final ActivityTracker getCacheService() {
            return service.core.getCacheService();
        }

        @Override
        public final SensorRegistry getSensorRegistry() {
            return service.core.getSensorRegistry();
        }

        @Override
        public final ListenerGroup getHistoryStore() {
            return service.core.getHistoryStore();
        }

        @Override
        public final PpoiRefresher getBleService() {
            return service.core.getBleService();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defers to the platform default, which for current targets returns START_STICKY, so the
        // system restarts the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Built with the service as its Context, then published statically so code without the
            // binder, such as UserContextService, can reach the same components.
            core = FaarCore.create(this);
            ContextHolder.components = core;

            // Server mode is read from the core's properties, and when it is set ServerModeStarter
            // is started with this service.
            if (core.getProperties().isServerMode()) {
                ServerModeStarter.start(this);
            }
        } catch (Exception ex) {
            // Any exception from super.onCreate, core creation or the server-mode start is logged
            // and swallowed, so the service does not crash; the later steps in the block are
            // skipped.
            log.error("FAILED to onCreate()", ex);
        }
    }

    @Override
    public void onDestroy() {
        // The core is shut down before the platform's own teardown runs.
        core.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Ignores the Intent; every caller gets the same LocalBinder.
        return this.binder;
    }

}
