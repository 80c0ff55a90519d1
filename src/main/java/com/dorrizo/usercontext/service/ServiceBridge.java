/*
 * Serves as the ServiceConnection that LocalServiceStarter passes to bindService, and also as a
 * ServiceComponents view of the bound service. When the service connects, onServiceConnected casts
 * the IBinder to GimbalService.LocalBinder and copies each component into a field. Only then does
 * it notify the ServiceListener, so the listener can call any getter at once. Each getter returns
 * its copied field, so the values are a snapshot taken at connect time: null before connection,
 * and not cleared on disconnect.
 */
package com.dorrizo.usercontext.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenrirel.telemetry.Telemetry;
import com.zalsavo.faar.plugin.PluginManager;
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
import com.dorrizo.usercontext.core.ServiceComponents;
import com.dorrizo.usercontext.core.Settings;
import com.dorrizo.usercontext.core.event.EventDispatcher;
import com.dorrizo.usercontext.internal.event.listener.ListenerGroup;
import com.dorrizo.usercontext.internal.sensor.SensorRegistry;
import com.dorrizo.usercontext.internal.sensor.source.BeaconSource;
import com.dorrizo.usercontext.internal.sensor.source.ProximitySource;
import com.dorrizo.usercontext.internal.session.SessionController;
import com.dorrizo.usercontext.internal.session.context.tracker.ContextTracker;

public final class ServiceBridge implements ServiceConnection,
	ServiceComponents {

    /**
     * Notified once per onServiceConnected call, after all the fields are filled.
     */
    private final ServiceListener listener;

    /**
     * Each field below mirrors one LocalBinder getter, and all stay null until onServiceConnected
     * runs.
     */
    private UserManager userService;
    private DataService dataService;
    private LocationSource locationSource;
    private UserContextProperties properties;
    private LocationService locationService;
    private PlaceProvider activityService;
    private ProfileGenerator placeService;
    private UserActivityService userActivityService;
    private ActivityStore activityStore;
    private ScanService scanService;
    private Registrar beaconService;
    private ActivityTracker cacheService;
    private PpoiRefresher bleService;
    private Telemetry telemetry;
    private VersionChecker environmentService;
    private FaarPreferences propertiesStore;
    private ContentProvider contentProvider;
    private LocationUpdate geofenceController;
    private UserApplicationApi userState;
    private Settings settings;
    private ProfileToggleListener geofenceSource;
    private ContextTracker tracker;
    private SessionController sessionController;
    private SensorRegistry sensorRegistry;
    private ProximitySource proximitySource;
    private BeaconSource beaconSource;
    private EventDispatcher eventDispatcher;
    private PluginManager sdkController;
    private GeoService geoService;
    private ListenerGroup historyStore;

    /**
     * Only stores the listener; the components arrive later through onServiceConnected.
     */
    public ServiceBridge(ServiceListener listener) {
	this.listener = listener;
    }

    /**
     * The platform calls this on the main thread once the bound service is up, and may call it
     * again after a reconnect, which repeats the whole copy.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
	// The cast works only when the binder is the LocalBinder object itself, as it is for a service
	// in the same process; a proxy binder from another process would throw ClassCastException
	// here.
	GimbalService.LocalBinder localService = (GimbalService.LocalBinder) service;
	// Each LocalBinder getter reads the service's core at this moment, so the fields capture the
	// components that exist when the connection is made.
	this.userService = localService.getUserService();
	this.dataService = localService.getDataService();
	this.locationSource = localService.getLocationSource();
	this.properties = localService.getProperties();
	this.locationService = localService.getLocationService();
	this.activityService = localService.getActivityService();
	this.placeService = localService.getPlaceService();
	this.userActivityService = localService.getUserActivityService();
	this.contentProvider = localService.getContentProvider();
	this.cacheService = localService.getCacheService();
	this.bleService = localService.getBleService();
	this.telemetry = localService.getTelemetry();
	this.sensorRegistry = localService.getSensorRegistry();
	this.proximitySource = localService.getProximitySource();
	this.beaconSource = localService.getBeaconSource();
	this.geoService = localService.getGeoService();
	this.historyStore = localService.getHistoryStore();
	this.geofenceSource = localService.getGeofenceSource();
	this.geofenceController = localService.getGeofenceController();
	this.settings = localService.getSettings();
	this.userState = localService.getUserState();
	this.tracker = localService.getTracker();
	this.sessionController = localService.getSessionController();
	this.eventDispatcher = localService.getEventDispatcher();
	this.sdkController = localService.getSdkController();
	this.beaconService = localService.getBeaconService();
	this.scanService = localService.getScanService();
	this.activityStore = localService.getActivityStore();
	this.environmentService = localService.getEnvironmentService();
	this.propertiesStore = localService.getPropertiesStore();
	// Called last so that the listener, which receives this bridge, finds every getter already
	// filled.
	listener.onConnected(this);
    }

    /**
     * Leaves all fields in place, so the getters keep returning the components copied at connect
     * time after the service goes away.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Returns the copy taken in onServiceConnected, or null if no connection has happened yet.
     */
    @Override
    public final UserManager getUserService() {
	return this.userService;
    }

    @Override
    public final DataService getDataService() {
	// Returns the DataService copied from the binder; a later onServiceConnected overwrites it
	// with the value from the new connection.
	return this.dataService;
    }

    @Override
    public final LocationSource getLocationSource() {
	return this.locationSource;
    }

    @Override
    public final UserContextProperties getProperties() {
	return this.properties;
    }

    @Override
    public final LocationService getLocationService() {
	return this.locationService;
    }

    @Override
    public final PlaceProvider getActivityService() {
	return this.activityService;
    }

    @Override
    public final ProfileGenerator getPlaceService() {
	return this.placeService;
    }

    @Override
    public final UserActivityService getUserActivityService() {
	return this.userActivityService;
    }

    @Override
    public final ContentProvider getContentProvider() {
	return contentProvider;
    }

    @Override
    public final Telemetry getTelemetry() {
	return this.telemetry;
    }

    /**
     * Returns the LocationUpdate copied at connect time, the type GeofencePlugin drives through
     * setEnabled.
     */
    @Override
    public final LocationUpdate getGeofenceController() {
	return this.geofenceController;
    }

    @Override
    public final UserApplicationApi getUserState() {
	return this.userState;
    }

    @Override
    public final Settings getSettings() {
	return this.settings;
    }

    /**
     * Same value that LocalBinder.getGeofenceSource returned at connect time: the core's
     * ProfileToggleListener.
     */
    @Override
    public final ProfileToggleListener getGeofenceSource() {
	return this.geofenceSource;
    }

    @Override
    public final SessionController getSessionController() {
	return this.sessionController;
    }

    @Override
    public final ProximitySource getProximitySource() {
	return this.proximitySource;
    }

    @Override
    public final BeaconSource getBeaconSource() {
	return this.beaconSource;
    }

    @Override
    public final EventDispatcher getEventDispatcher() {
	return this.eventDispatcher;
    }

    /**
     * Returns the PluginManager captured at connect time under the getSdkController name.
     */
    @Override
    public final PluginManager getSdkController() {
	return this.sdkController;
    }

    @Override
    public final ListenerGroup getHistoryStore() {
	return this.historyStore;
    }

    @Override
    public final ActivityTracker getCacheService() {
	return this.cacheService;
    }

    @Override
    public final PpoiRefresher getBleService() {
	return this.bleService;
    }

    @Override
    public final ContextTracker getTracker() {
	return this.tracker;
    }

    @Override
    public final SensorRegistry getSensorRegistry() {
	return this.sensorRegistry;
    }

    @Override
    public final Registrar getBeaconService() {
	return this.beaconService;
    }

    @Override
    public final GeoService getGeoService() {
	return this.geoService;
    }

    @Override
    public final ActivityStore getActivityStore() {
	return this.activityStore;
    }

    @Override
    public final ScanService getScanService() {
	return this.scanService;
    }

    @Override
    public final VersionChecker getEnvironmentService() {
	return this.environmentService;
    }

    @Override
    public final FaarPreferences getPropertiesStore() {
	return this.propertiesStore;
    }

}
