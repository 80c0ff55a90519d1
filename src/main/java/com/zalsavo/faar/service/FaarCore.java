/*
 * Builds the whole service graph in one constructor, starts it, and then hands the parts out
 * through the getters of both ServiceComponents interfaces. Construction runs in a fixed order.
 * The REST plumbing and the user service come first, then the context engine and profiling. The
 * core then publishes itself in ContextHolder before the plugin manager is built, and after that
 * come location, push, jobs, PPOI refresh, the time-zone receiver and the rules. A static relay,
 * attached once per process, passes the running core's current-location sensor to the context
 * engine's forwarder, so its listeners survive a core being replaced. shutdown() undoes the
 * starts, and it unpublishes the core only if that core is still the published one.
 */
package com.zalsavo.faar.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.ralrelix.android.util.Clock;
import com.fenrirel.location.LocationEngine;
import com.fenrirel.profiling.ProfilingController;
import com.fenrirel.telemetry.Telemetry;
import com.zalsavo.faar.job.JobScheduler;
import com.zalsavo.faar.plugin.PluginManager;
import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.service.activity.ActivityTracker;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.content.ContentProvider;
import com.zalsavo.faar.service.rules.RulesFetcher;
import com.zalsavo.faar.service.rules.RulesUpdater;
import com.zalsavo.faar.service.data.DataService;
import com.zalsavo.faar.service.data.source.LocationSource;
import com.zalsavo.faar.service.ppoi.PpoiRefresher;
import com.zalsavo.faar.service.ppoi.PpoiStore;
import com.zalsavo.faar.service.push.GcmClient;
import com.zalsavo.faar.service.push.Registrar;
import com.zalsavo.faar.service.push.SenderRegistrar;
import com.zalsavo.faar.service.location.AirplaneModeController;
import com.zalsavo.faar.service.location.LocationBuilder;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.LocationService;
import com.zalsavo.faar.service.location.geo.GeoService;
import com.zalsavo.faar.service.location.geofence.LocationUpdate;
import com.zalsavo.faar.service.location.sensors.CurrentLocationSensor;
import com.zalsavo.faar.service.location.sensors.ScreenStateMonitor;
import com.zalsavo.faar.service.location.sensors.WifiMonitor;
import com.zalsavo.faar.service.location.settings.LocationSettings;
import com.zalsavo.faar.service.organization.events.store.OrganizationPlaceEventStore;
import com.zalsavo.faar.service.place.PlaceProvider;
import com.zalsavo.faar.service.place.organization.events.PlaceEventClient;
import com.zalsavo.faar.service.place.user.activity.ActivityStore;
import com.zalsavo.faar.service.place.user.activity.UserActivityService;
import com.zalsavo.faar.service.privateplaces.PrivatePlaceManager;
import com.zalsavo.faar.service.privateplaces.events.PrivatePlaceEventStore;
import com.zalsavo.faar.service.profile.ProfileGenerator;
import com.zalsavo.faar.service.profile.toggle.ProfileToggleListener;
import com.zalsavo.faar.service.push.PushClient;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;
import com.zalsavo.faar.service.rest.privateapi.HttpRestServiceFactory;
import com.zalsavo.faar.service.rest.privateapi.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.faar.service.scan.ScanService;
import com.zalsavo.faar.service.user.AbstractUserService;
import com.zalsavo.faar.service.user.LocalUserService;
import com.zalsavo.faar.service.user.RemoteUserService;
import com.zalsavo.faar.service.user.TimeZoneChangeBroadcastReceiver;
import com.zalsavo.faar.service.user.UpdateRateLimiter;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.faar.service.user.registration.UserApplicationApi;
import com.zalsavo.faar.service.user.storage.UserCredentials;
import com.zalsavo.faar.service.user.storage.UserStore;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.zalsavo.gojira.denali.location.LocationFactoryFaarImpl;
import com.zalsavo.gojira.poi.PoiProvider;
import com.zalsavo.gojira.rules.PreferencesStore;
import com.zalsavo.gojira.rules.RulesFileManager;
import com.dorrizo.usercontext.core.ContextHolder;
import com.dorrizo.usercontext.core.ServiceComponents;
import com.dorrizo.usercontext.core.Settings;
import com.dorrizo.usercontext.core.event.EventDispatcher;
import com.dorrizo.usercontext.internal.event.listener.ListenerGroup;
import com.dorrizo.usercontext.internal.sensor.SensorRegistry;
import com.dorrizo.usercontext.internal.sensor.source.BeaconSource;
import com.dorrizo.usercontext.internal.sensor.source.ProximitySource;
import com.dorrizo.usercontext.internal.session.SessionController;
import com.dorrizo.usercontext.internal.session.context.tracker.ContextTracker;
import com.dorrizo.usercontext.service.sensor.PlaceMatcher;
import com.dorrizo.usercontext.services.GlobalizationService;
import com.dorrizo.usercontext.services.MotionMonitor;
import com.dorrizo.usercontext.services.MotionStateStore;
import com.dorrizo.usercontext.services.SyncService;
import com.dorrizo.usercontext.storage.UserContextPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The core the user-context service hosts: builds every component, wires them together and starts
 * them; {@link #shutdown()} stops what was started.
 */
public final class FaarCore implements ServiceComponents,
        com.dorrizo.usercontext.services.ServiceComponents {

    /**
     * The context engine's location forwarder takes one processor for the life of the process; it
     * gets this relay, which passes on the current location of the running core.
     */
    private static final CurrentLocationRelay CURRENT_LOCATION = new CurrentLocationRelay();

    static {
        // Runs once when the class loads, before any core exists. The relay then has no sensor, so
        // until a constructor calls setSensor, getLastFix yields null and refineFix hands fixes
        // back unchanged.
        LocationFactoryFaarImpl.getForwarder().attachProcessor(CURRENT_LOCATION);
    }

    private final Context context;
    private final UserContextProperties properties;
    private final FaarPreferences preferences;
    private final VersionChecker versionChecker;
    /**
     * Holds either a RemoteUserService or a LocalUserService, chosen in the constructor by server
     * mode. The URL builder, user agent, HTTP client, profiling, job scheduler and PPOI refresh
     * all register listeners on it or look it up.
     */
    private final AbstractUserService userManager;
    private final UserApplicationApi userApplicationApi;
    private final ProfileGenerator profileGenerator;
    private final ProfilingController profilingController;
    /**
     * Created at declaration, like the other field initialisers, so it is already set when the
     * constructor publishes the core and the plugins ask for it while PluginManager is built.
     */
    private final LocationUpdate geofenceController = new LocationUpdate();
    private final ActivityTracker activityTracker;
    private final PluginManager pluginManager;
    private final OrganizationPlaceEventStore placeEventStore = new OrganizationPlaceEventStore();
    private final PlaceProvider placeProvider = new PlaceProvider();
    private final LocationBuilder locationBuilder;
    private final AirplaneModeController airplaneModeController;
    private final LocationSettings locationSettings;
    private final PlaceEventClient placeEventClient;
    private final PushClient pushClient;
    private final JobScheduler jobScheduler;
    private final SenderRegistrar senderRegistrar;
    private final PpoiRefresher ppoiRefresher;
    private final TimeZoneChangeBroadcastReceiver timeZoneReceiver;
    private final RulesUpdater rulesUpdater;

    private final DataService dataService = new DataService();
    private final ScanService scanService = new ScanService();
    private final ActivityStore activityStore = new ActivityStore();
    private final LocationSource locationSource = new LocationSource();
    private final UserActivityService userActivityService = new UserActivityService();
    private final Telemetry telemetry = new Telemetry();
    private final ContentProvider contentProvider = new ContentProvider();
    private final Settings settings = new Settings();
    private final ContextTracker tracker = new ContextTracker();
    private final SessionController sessionController = new SessionController();
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final BeaconSource beaconSource = new BeaconSource();
    private final ProximitySource proximitySource = new ProximitySource();
    private final GeoService geoService = new GeoService();
    private final SensorRegistry sensorRegistry = new SensorRegistry();
    private final ListenerGroup historyStore = new ListenerGroup();
    /**
     * Reads userManager when syncTimeZone is called, not when this object is built. userManager is
     * assigned only in the constructor body, so a call before that point would find it null.
     */
    private final GlobalizationService globalizationService = new GlobalizationService() {
        @Override
        public void syncTimeZone() {
            userManager.syncTimeZone();
        }
    };
    /**
     * No method is overridden here. This motion monitor, and the motion state store and sync
     * service below, keep their types' own behaviour.
     */
    private final MotionMonitor motionMonitor = new MotionMonitor() {
    };
    private final MotionStateStore motionStateStore = new MotionStateStore() {
    };
    private final SyncService syncService = new SyncService() {
    };

    /**
     * Builds and starts the core of the given service.
     */
    public static FaarCore create(Context context) {
        // Each call builds and starts a separate core: it republishes ContextHolder.components,
        // retargets the shared location relay and registers another time-zone receiver. The
        // previous core keeps its jobs and receiver until its own shutdown() runs.
        return new FaarCore(context);
    }

    private FaarCore(Context context) {
        this.context = context;
        properties = new UserContextProperties(context);
        preferences = new FaarPreferences(context);
        versionChecker = new VersionChecker(context, preferences);
        // One clock, shared by the remote user service, its update rate limiter and the PPOI
        // refresher.
        Clock clock = new Clock();

        // REST plumbing: basic auth for the FAAR host, the user id in the user agent and the URLs.
        UserCredentials credentials = new UserCredentials(context);
        UserStore userStore = new UserStore(context);
        // Authenticates with the stored credentials against the host named by the "faar.host"
        // property. Its client is reused below for the rules fetcher, so rule downloads go out
        // through the same authenticated client.
        BasicAuthHttpClient httpClient = new BasicAuthHttpClient(properties.getProperty("faar.host"),
                credentials);
        UserAgentBuilder userAgentBuilder = new UserAgentBuilder(context);
        RestClient restClient = new HttpRestServiceFactory(httpClient.getClient(), userAgentBuilder)
                .createService();
        UrlBuilder urlBuilder = new UrlBuilder(properties.getProperty("faar.base.url"));
        // In server mode the user is handled through the REST client, and updates are rate-limited
        // through the user-context preferences. Otherwise the user is kept locally with only the
        // store and the credentials.
        if (properties.isServerMode()) {
            UserContextPreferences userPreferences = new UserContextPreferences(context);
            userManager = new RemoteUserService(restClient, userStore, urlBuilder, credentials,
                    userPreferences, clock, new UpdateRateLimiter(userPreferences, clock));
        } else {
            userManager = new LocalUserService(new ServiceRegistry(), userStore, credentials);
        }
        // The URL builder and the user agent builder were built before any user service existed,
        // so they receive it here rather than through their constructors.
        urlBuilder.setUserManager(userManager);
        userAgentBuilder.setUserProcessor(userManager);
        // The HTTP client is added as a user listener of the same service whose credentials it
        // sends.
        userManager.addUserListener(httpClient);
        userApplicationApi = new UserApplicationApi(userManager, restClient, urlBuilder);

        // The context engine runs in this process before anything waits for it.
        DenaliConnection denaliConnection = new DenaliConnection(context);
        denaliConnection.start(context);
        RulesFileManager rulesFileManager = new RulesFileManager(context);
        profileGenerator = new ProfileGenerator(context, rulesFileManager, denaliConnection);
        profilingController = new ProfilingController(preferences, profileGenerator);
        // Profiling hears account changes through this listener, which is registered before
        // profiling starts at the end of the constructor.
        userManager.addAccountListener(profilingController);

        // The plugins ask the published core for the geofence controller and the interests
        // toggle while the plugin manager is built.
        ContextHolder.components = this;
        // Built before the location builder, which takes it, and handed out by getCacheService.
        activityTracker = new ActivityTracker(new ScreenStateMonitor(context));
        pluginManager = new PluginManager(context, properties, userApplicationApi);

        // Besides the shared organization event store, place provider and activity tracker, the
        // builder gets a fresh private-place event store and a fresh private-place manager. The
        // place matcher given here returns false for every place.
        locationBuilder = new LocationBuilder(context, properties, userManager,
                new PrivatePlaceEventStore(), placeEventStore, new PrivatePlaceManager(),
                placeProvider, activityTracker, new PlaceMatcher() {
                    @Override
                    public boolean matches(Place place) {
                        // only places with an AT event are tracked
                        return false;
                    }
                });
        // Needs the builder's primary provider, so it can only follow the builder. The Wi-Fi
        // monitor wraps the system Wi-Fi service.
        locationSettings = new LocationSettings(new WifiMonitor((WifiManager) context
                .getSystemService(Context.WIFI_SERVICE)), properties,
                locationBuilder.getPrimaryProvider());
        airplaneModeController = locationBuilder.createAirplaneModeController(context,
                locationBuilder);
        // Started at once. shutdown stops it, together with the battery sensor started on the next
        // line.
        airplaneModeController.start();
        locationBuilder.startBatterySensor();
        // Points the shared relay at this core's sensor. Listeners already registered on the relay
        // move from the previous core's sensor, if there was one, to this one.
        CURRENT_LOCATION.setSensor(locationBuilder.getCurrentLocation());

        placeEventClient = new PlaceEventClient(restClient, urlBuilder);
        pushClient = new PushClient(new GcmClient(context), preferences, versionChecker,
                restClient, urlBuilder);
        // The scheduler is given this core and is registered for account changes and
        // user-application updates before startJobs runs, so both registrations are in place when
        // the jobs start.
        jobScheduler = new JobScheduler(context, this);
        userManager.addAccountListener(jobScheduler);
        userApplicationApi.addObserver(jobScheduler);
        jobScheduler.startJobs();
        // Wraps the scheduler. It is handed out as the Registrar from getBeaconService.
        senderRegistrar = new SenderRegistrar(preferences, jobScheduler);

        // Gets points of interest through a location engine over the already started context
        // engine connection, and keeps time stamps in the private cache preferences. Its refresh
        // trigger is driven by the account listener added on the next line.
        ppoiRefresher = new PpoiRefresher(new LocationEngine(new PoiProvider(denaliConnection)),
                new PpoiStore(), restClient, urlBuilder, new CacheStore(context), clock,
                denaliConnection);
        userManager.addAccountListener(ppoiRefresher.getRefreshTrigger());

        timeZoneReceiver = new TimeZoneChangeBroadcastReceiver(userManager);
        // shutdown unregisters this receiver, so shutdown may run only once per core: Android
        // throws IllegalArgumentException when a receiver that is no longer registered is
        // unregistered.
        context.registerReceiver(timeZoneReceiver, new IntentFilter(
                Intent.ACTION_TIMEZONE_CHANGED));

        // Fetches over the authenticated HTTP client and works through the same rules file manager
        // that was given to the profile generator.
        rulesUpdater = new RulesUpdater(context, rulesFileManager,
                new RulesFetcher(httpClient.getClient()), urlBuilder, new PreferencesStore(context));
        // The rules endpoint takes the user's credentials: in server mode the download waits until
        // ServerModeStarter has the user registered.
        if (!properties.isServerMode()) {
            updateRules();
        }
        // Profiling starts last, after every listener and the location stack are in place.
        profilingController.startProfiling();
    }

    /**
     * Downloads the rules on a thread of its own.
     */
    public void updateRules() {
        // Returns at once. Each call starts a new thread named RulesUpdater, and nothing about the
        // outcome of RulesUpdater.update comes back to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                rulesUpdater.update();
            }
        }, "RulesUpdater").start();
    }

    /**
     * Stops the jobs, location monitoring, the battery sensor, the relay of fixes to the context
     * engine, profile generation and the time-zone receiver. The context engine keeps running for
     * the process.
     */
    public void shutdown() {
        jobScheduler.stopJobs();
        airplaneModeController.stop();
        locationBuilder.stopBatterySensor();
        // Drops the relay's sensor. Its listeners come off this core's sensor but stay in the
        // relay, so a later core's setSensor adds them to its own sensor; until then getLastFix
        // gives null.
        CURRENT_LOCATION.setSensor(null);
        profileGenerator.stopGeneration();
        context.unregisterReceiver(timeZoneReceiver);
        // Clears the global slot only while it still holds this core. Shutting down an older core
        // after a newer one was created leaves the newer one published.
        if (ContextHolder.components == this) {
            ContextHolder.components = null;
        }
    }

    /**
     * Every getter returns the same instance for the core's whole life. The instances created at
     * declaration are built with no arguments, and this class wires them to nothing else.
     */
    @Override
    public DataService getDataService() {
        return dataService;
    }

    @Override
    public ScanService getScanService() {
        return scanService;
    }

    @Override
    public ActivityStore getActivityStore() {
        return activityStore;
    }

    @Override
    public Registrar getBeaconService() {
        return senderRegistrar;
    }

    @Override
    public LocationSource getLocationSource() {
        return locationSource;
    }

    @Override
    public UserContextProperties getProperties() {
        return properties;
    }

    @Override
    public VersionChecker getEnvironmentService() {
        return versionChecker;
    }

    @Override
    public FaarPreferences getPropertiesStore() {
        return preferences;
    }

    @Override
    public ProfileToggleListener getGeofenceSource() {
        return profilingController;
    }

    @Override
    public LocationService getLocationService() {
        // Not a stored field: each call asks the location builder for its monitor.
        return locationBuilder.getLocationMonitor();
    }

    @Override
    public PlaceProvider getActivityService() {
        return placeProvider;
    }

    @Override
    public ProfileGenerator getPlaceService() {
        return profileGenerator;
    }

    @Override
    public UserActivityService getUserActivityService() {
        return userActivityService;
    }

    @Override
    public Telemetry getTelemetry() {
        return telemetry;
    }

    @Override
    public LocationUpdate getGeofenceController() {
        return geofenceController;
    }

    @Override
    public ContentProvider getContentProvider() {
        return contentProvider;
    }

    @Override
    public UserApplicationApi getUserState() {
        return userApplicationApi;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public ContextTracker getTracker() {
        return tracker;
    }

    @Override
    public UserManager getUserService() {
        return userManager;
    }

    @Override
    public SessionController getSessionController() {
        return sessionController;
    }

    @Override
    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    @Override
    public BeaconSource getBeaconSource() {
        return beaconSource;
    }

    @Override
    public ProximitySource getProximitySource() {
        return proximitySource;
    }

    @Override
    public PluginManager getSdkController() {
        return pluginManager;
    }

    @Override
    public GeoService getGeoService() {
        return geoService;
    }

    @Override
    public ActivityTracker getCacheService() {
        return activityTracker;
    }

    @Override
    public SensorRegistry getSensorRegistry() {
        return sensorRegistry;
    }

    @Override
    public ListenerGroup getHistoryStore() {
        return historyStore;
    }

    @Override
    public PpoiRefresher getBleService() {
        return ppoiRefresher;
    }

    @Override
    public UserApplicationApi getUserApplicationApi() {
        return userApplicationApi;
    }

    @Override
    public LocationSettings getLocationSettings() {
        return locationSettings;
    }

    @Override
    public UserManager getUserManager() {
        return userManager;
    }

    @Override
    public GlobalizationService getGlobalizationService() {
        return globalizationService;
    }

    @Override
    public MotionMonitor getMotionMonitor() {
        return motionMonitor;
    }

    @Override
    public MotionStateStore getMotionStateStore() {
        return motionStateStore;
    }

    @Override
    public OrganizationPlaceEventStore getPlaceEventStore() {
        return placeEventStore;
    }

    @Override
    public PlaceEventClient getPlaceEventClient() {
        return placeEventClient;
    }

    @Override
    public SyncService getSyncService() {
        return syncService;
    }

    @Override
    public PushClient getPushClient() {
        return pushClient;
    }

    @Override
    public FaarPreferences getFaarPreferences() {
        return preferences;
    }

    @Override
    public VersionChecker getVersionChecker() {
        return versionChecker;
    }

    /**
     * A current-location sensor over the running core's one; its listeners move along when the
     * core changes.
     */
    private static final class CurrentLocationRelay implements CurrentLocationSensor {

        /**
         * Listeners registered through the relay, kept apart from the sensor so they can be moved
         * when the sensor changes. Because this is an ArrayList, a listener added twice is kept
         * twice, and each remove takes out one copy.
         */
        private final List<LocationListener> listeners = new ArrayList<LocationListener>();
        /**
         * Null before the first core sets it and after a shutdown, so every method checks it
         * first.
         */
        private CurrentLocationSensor sensor;

        /**
         * Synchronized with addListener and removeListener, so a listener added during a switch
         * lands either before the move, and is moved, or after it, going straight to the new
         * sensor. With two listeners and a switch from sensor A to sensor B, both are removed from
         * A and added to B. When next is null they are only removed.
         */
        synchronized void setSensor(CurrentLocationSensor next) {
            for (LocationListener listener : listeners) {
                if (sensor != null) {
                    sensor.removeListener(listener);
                }
                if (next != null) {
                    next.addListener(listener);
                }
            }
            sensor = next;
        }

        @Override
        public synchronized LocationEvent getLastFix() {
            return sensor == null ? null : sensor.getLastFix();
        }

        @Override
        public synchronized LocationEvent refineFix(LocationEvent fix) {
            // Without a sensor the fix comes back as given, unrefined.
            return sensor == null ? fix : sensor.refineFix(fix);
        }

        @Override
        public synchronized void addListener(LocationListener listener) {
            listeners.add(listener);
            if (sensor != null) {
                sensor.addListener(listener);
            }
        }

        @Override
        public synchronized void removeListener(LocationListener listener) {
            // Also removed from the relay's list, so a later sensor switch does not add it back.
            listeners.remove(listener);
            if (sensor != null) {
                sensor.removeListener(listener);
            }
        }
    }
}
