/*
 * Accessor contract over the user-context core's parts: one no-argument getter per component and
 * no setters, so one reference reaches every part. The example app receives an instance in
 * ServiceListener.onConnected and reads properties, the user service, the location service and the
 * SDK controller from it. ContextHolder publishes one process-wide, and ServerModeStarter casts
 * that published value to FaarCore. Several getter names do not match their return types; for
 * example, getBeaconService returns a Registrar, getPlaceService a ProfileGenerator and
 * getCacheService an ActivityTracker. Look components up by type when changing callers.
 */
package com.dorrizo.usercontext.core;

import com.fenrirel.telemetry.Telemetry;
import com.zalsavo.faar.plugin.PluginManager;
import com.zalsavo.faar.service.VersionChecker;
import com.zalsavo.faar.service.activity.ActivityTracker;
import com.zalsavo.faar.service.content.ContentProvider;
import com.zalsavo.faar.service.data.DataService;
import com.zalsavo.faar.service.data.source.LocationSource;
import com.zalsavo.faar.service.ppoi.PpoiRefresher;
import com.zalsavo.faar.service.push.Registrar;
import com.zalsavo.faar.service.location.LocationService;
import com.zalsavo.faar.service.location.geo.GeoService;
import com.zalsavo.faar.service.location.geofence.LocationUpdate;
import com.zalsavo.faar.service.place.PlaceProvider;
import com.zalsavo.faar.service.place.user.activity.ActivityStore;
import com.zalsavo.faar.service.place.user.activity.UserActivityService;
import com.zalsavo.faar.service.profile.ProfileGenerator;
import com.zalsavo.faar.service.profile.toggle.ProfileToggleListener;
import com.zalsavo.faar.service.scan.ScanService;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.faar.service.user.registration.UserApplicationApi;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.core.event.EventDispatcher;
import com.dorrizo.usercontext.internal.event.listener.ListenerGroup;
import com.dorrizo.usercontext.internal.sensor.SensorRegistry;
import com.dorrizo.usercontext.internal.sensor.source.BeaconSource;
import com.dorrizo.usercontext.internal.sensor.source.ProximitySource;
import com.dorrizo.usercontext.internal.session.SessionController;
import com.dorrizo.usercontext.internal.session.context.tracker.ContextTracker;

/**
 * The components of the user-context core, as the service's binder and the client bridge serve
 * them.
 */
public interface ServiceComponents {

    DataService getDataService();

    ScanService getScanService();

    ActivityStore getActivityStore();

    Registrar getBeaconService();

    LocationSource getLocationSource();

    /**
     * The example app prints isServerMode and getApplicationCapabilities from this object.
     */
    UserContextProperties getProperties();

    VersionChecker getEnvironmentService();

    FaarPreferences getPropertiesStore();

    ProfileToggleListener getGeofenceSource();

    LocationService getLocationService();

    PlaceProvider getActivityService();

    ProfileGenerator getPlaceService();

    UserActivityService getUserActivityService();

    Telemetry getTelemetry();

    LocationUpdate getGeofenceController();

    ContentProvider getContentProvider();

    UserApplicationApi getUserState();

    Settings getSettings();

    ContextTracker getTracker();

    /**
     * getUser on the returned manager can be null until a user exists, so the example app polls it
     * before reading the id.
     */
    UserManager getUserService();

    SessionController getSessionController();

    EventDispatcher getEventDispatcher();

    BeaconSource getBeaconSource();

    ProximitySource getProximitySource();

    /**
     * The returned PluginManager is what the example app prints as the plugin manager.
     */
    PluginManager getSdkController();

    GeoService getGeoService();

    ActivityTracker getCacheService();

    SensorRegistry getSensorRegistry();

    ListenerGroup getHistoryStore();

    PpoiRefresher getBleService();
}
