/*
 * Builds a complete set of services on the Robolectric application context and exposes it both as
 * public fields and through the ServiceComponents getters. Field initializers run top to bottom
 * before the constructor body, so each field may only use those declared above it. The constructor
 * then adds the links that need objects from both ends, such as the URL builder and HTTP client
 * learning about the user service declared after them. The job scheduler gets this wiring as its
 * component source; callers start jobs themselves and call shutdown afterwards to stop the jobs
 * and unregister the receiver.
 */
package com.zalsavo.faar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorrizo.usercontext.services.GlobalizationService;
import com.dorrizo.usercontext.services.MotionMonitor;
import com.dorrizo.usercontext.services.MotionStateStore;
import com.dorrizo.usercontext.services.ServiceComponents;
import com.dorrizo.usercontext.services.SyncService;
import com.dorrizo.usercontext.storage.UserContextPreferences;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.job.JobScheduler;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.faar.service.VersionChecker;
import com.zalsavo.faar.service.push.GcmClient;
import com.zalsavo.faar.service.location.settings.LocationSettings;
import com.zalsavo.faar.service.organization.events.store.OrganizationPlaceEventStore;
import com.zalsavo.faar.service.place.organization.events.PlaceEventClient;
import com.zalsavo.faar.service.push.PushClient;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;
import com.zalsavo.faar.service.rest.privateapi.HttpRestServiceFactory;
import com.zalsavo.faar.service.rest.privateapi.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.faar.service.user.RemoteUserService;
import com.zalsavo.faar.service.user.TimeZoneChangeBroadcastReceiver;
import com.zalsavo.faar.service.user.UpdateRateLimiter;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.faar.service.user.registration.UserApplicationApi;
import com.zalsavo.faar.service.user.storage.UserCredentials;
import com.zalsavo.faar.service.user.storage.UserStore;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;

import org.robolectric.RuntimeEnvironment;

/**
 * The faar services built and wired in the order the core builds them (server mode); the core
 * then calls jobs.startJobs().
 */
public final class FaarWiring implements ServiceComponents {

    public final Context context = RuntimeEnvironment.getApplication();
    public final UserContextProperties properties = new UserContextProperties(context);
    public final FaarPreferences preferences = new FaarPreferences(context);
    public final VersionChecker versionChecker = new VersionChecker(context, preferences);
    public final UserStore userStore = new UserStore(context);
    public final UserCredentials credentials = new UserCredentials(context);
    /**
     * The host comes from the properties loaded just above, and the credentials are handed over at
     * construction; user changes reach this client only through the listener added in the
     * constructor.
     */
    public final BasicAuthHttpClient httpClient = new BasicAuthHttpClient(properties.getProperty("faar.host"), credentials);
    public final UserAgentBuilder userAgent = new UserAgentBuilder(context);
    /**
     * The REST client is made from the HTTP client's underlying client and the user agent builder,
     * so both must already exist; the user agent builder gets its user processor only later, in
     * the constructor.
     */
    public final RestClient rest = new HttpRestServiceFactory(httpClient.getClient(), userAgent).createService();
    public final UrlBuilder urls = new UrlBuilder(properties.getProperty("faar.base.url"));
    public final UserContextPreferences contextPreferences = new UserContextPreferences(context);
    public final Clock clock = new Clock();
    /**
     * The user service and its rate limiter share one preferences instance and one clock, so both
     * read the same stored state and the same time.
     */
    public final RemoteUserService users = new RemoteUserService(rest, userStore, urls, credentials,
            contextPreferences, clock, new UpdateRateLimiter(contextPreferences, clock));
    public final OrganizationPlaceEventStore placeEvents = new OrganizationPlaceEventStore();
    public final PlaceEventClient placeClient = new PlaceEventClient(rest, urls);
    public final PushClient push = new PushClient(new GcmClient(context), preferences, versionChecker, rest, urls);
    public final UserApplicationApi applications;
    public final JobScheduler jobs;
    /**
     * Built from users during field initialization, but registered with the context only at the
     * end of the constructor.
     */
    public final TimeZoneChangeBroadcastReceiver timeZoneReceiver = new TimeZoneChangeBroadcastReceiver(users);

    public FaarWiring() {
        // urls and userAgent are built before users, and users needs urls, so the back links are
        // set here rather than passed at construction.
        urls.setUserManager(users);
        userAgent.setUserProcessor(users);
        users.addUserListener(httpClient);
        // applications is assigned before jobs is created, so when this wiring is handed to
        // JobScheduler every field except jobs is already set.
        applications = new UserApplicationApi(users, rest, urls);
        jobs = new JobScheduler(context, this);
        // These two registrations let the scheduler hear of account changes and application
        // changes.
        users.addAccountListener(jobs);
        applications.addObserver(jobs);
        // Undone in shutdown; each new wiring on the same context registers a receiver of its own.
        context.registerReceiver(timeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    /** As the core's shutdown. */
    public void shutdown() {
        // shutdown undoes only the running jobs and the receiver registration; the listeners added
        // in the constructor stay attached.
        jobs.stopJobs();
        context.unregisterReceiver(timeZoneReceiver);
    }

    @Override public UserApplicationApi getUserApplicationApi() { return applications; }
    /**
     * No location settings are supplied, so callers of this getter receive null.
     */
    @Override public LocationSettings getLocationSettings() { return null; }
    @Override public UserManager getUserManager() { return users; }
    /**
     * The returned service forwards its single abstract method to users.syncTimeZone.
     */
    @Override public GlobalizationService getGlobalizationService() { return users::syncTimeZone; }
    /**
     * This and the other two anonymous implementations are made afresh on each call and override
     * nothing, so repeated calls return different objects.
     */
    @Override public MotionMonitor getMotionMonitor() { return new MotionMonitor() { }; }
    @Override public MotionStateStore getMotionStateStore() { return new MotionStateStore() { }; }
    @Override public OrganizationPlaceEventStore getPlaceEventStore() { return placeEvents; }
    @Override public PlaceEventClient getPlaceEventClient() { return placeClient; }
    @Override public SyncService getSyncService() { return new SyncService() { }; }
    @Override public PushClient getPushClient() { return push; }
    @Override public FaarPreferences getFaarPreferences() { return preferences; }
    @Override public VersionChecker getVersionChecker() { return versionChecker; }
}
