/*
 * Robolectric tests of the context service against a StandInServer backend started afresh for each
 * test. They cover binding and the parts the core exposes, user registration, zone sync on a time
 * zone change, the jobs that send the zone and register for push, account deletion with
 * re-registration on the next start, the sensors UserContextService adds, and location fixes
 * reaching the context engine. Background threads do the work, so each step waits with await,
 * which runs the main looper while it polls. Every test ends with destroy, which also lets the
 * location monitor finish.
 */
package com.dorrizo.usercontext.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.drasano.backend.StandInServer;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.gojira.rules.PreferencesStore;
import com.zalsavo.rules.RuleFileReaderTest;
import com.zalsavo.gojira.denali.location.LocationFactoryFaarImpl;
import com.dorrizo.usercontext.core.ContextHolder;
import com.dorrizo.usercontext.core.ServiceComponents;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GimbalServiceTest {

    /**
     * This is the action the service is bound with, both here and in LocalServiceStarterTest.
     */
    static final String ACTION = "com.dorrizo.usercontext.CONTEXT_SERVICE";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Polls the condition for up to ten seconds, running the main looper in between. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a failed try, so a condition that holds on its first
        // call returns at once. Between tries, the main looper's posted work runs and the thread
        // sleeps 20 ms so background threads can progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Destroys the service, then answers the network requests of a monitor pass still running
     * until no monitor thread is left.
     */
    public static void destroy(ServiceController<? extends GimbalService> controller)
            throws Exception {
        controller.destroy();
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Each poll feeds a network fix at latitude 0, so a monitor pass still waiting for one can
        // finish. Polling stops once no live thread has a name starting with LocationMonitor-.
        await(() -> {
            locations.simulateLocation("network", fix("network", 0, System.currentTimeMillis()));
            return Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("LocationMonitor-"));
        });
    }

    @Test
    public void boundWithTheActionItServesTheCoreItStartedUntilDestroyed() throws Exception {
        // The server serves rule version v1 with one InstalledAppMatcher rule, and that version
        // shows up in PreferencesStore once the rules are downloaded.
        server.setRules("v1", RuleFileReaderTest.rule("'type':'InstalledAppMatcher','url':'sportsapp://scores'",
                "interests:sports:0.4"));
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
        ServiceController<GimbalService> controller =
                Robolectric.buildService(GimbalService.class, intent).create();
        final ServiceComponents core = (ServiceComponents) controller.get().onBind(intent);

        // Each method ServiceComponents exposes is called with no arguments and must return
        // non-null, so no part of the core is missing.
        for (Method getter : ServiceComponents.class.getMethods()) {
            assertNotNull(getter.getName(), getter.invoke(core));
        }
        // The bound core and the process-wide ContextHolder share one SDK controller.
        assertSame(core.getSdkController(), ContextHolder.components.getSdkController());

        // server mode: the user is registered on the server, then a zone change is sent there
        await(() -> core.getUserService().hasUser() && server.getUsers().size() == 1);
        long id = core.getUserService().getUser().getId();
        // the rules are downloaded with the registered user's credentials
        await(() -> "v1".equals(new PreferencesStore(app).getRulesVersion()));
        // The JVM default zone is changed for the broadcast and restored in finally, since every
        // later test in this JVM shares it.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            await(() -> "Asia/Tokyo".equals(server.getTimeZones().get(id)));
        } finally {
            TimeZone.setDefault(zone);
        }

        destroy(controller);
        // Destroying clears the holder and leaves no receiver for time zone changes.
        assertNull(ContextHolder.components);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED))
                .isEmpty());
    }

    @Test
    public void jobsSyncTheZoneAndRegisterEachUserInTurnForPush() throws Exception {
        // on the first start the jobs run once the user is registered: the daily globalization
        // job sends the zone, and the push job registers the sender
        ServiceController<GimbalService> controller = Robolectric.buildService(GimbalService.class).create();
        final UserManager firstStart = ContextHolder.components.getUserService();
        await(firstStart::hasUser);
        long first = firstStart.getUser().getId();
        // The server must hold the JVM's current default zone for this user, sent by the job with
        // no broadcast involved.
        await(() -> TimeZone.getDefault().getID().equals(server.getTimeZones().get(first)));
        ContextHolder.components.getBeaconService().registerSender("sender-1");
        await(() -> server.getPushRegistrations().containsKey(first));
        // deleteAccount answers on a callback, and a failure is ignored, so it shows up only as
        // the latch timing out after 10 s.
        CountDownLatch deleted = new CountDownLatch(1);
        ContextHolder.components.getUserService().deleteAccount(new ServiceCallback<Void>() {
            @Override
            public void success(Void nothing) {
                deleted.countDown();
            }

            @Override
            public void failure(int code, String message) {
            }
        });
        assertTrue(deleted.await(10, TimeUnit.SECONDS));
        destroy(controller);

        // the next start registers a new user, whose push job registers again
        controller = Robolectric.buildService(GimbalService.class).create();
        final UserManager nextStart = ContextHolder.components.getUserService();
        // Exactly one user on the server means the deleted account is gone there and the new start
        // registered its own.
        await(() -> nextStart.hasUser() && server.getUsers().size() == 1);
        long second = nextStart.getUser().getId();
        await(() -> server.getPushRegistrations().containsKey(second));
        destroy(controller);
    }

    @Test
    public void userContextServiceAddsTheTwoSampleSensorsToTheCoreSources() throws Exception {
        ServiceController<UserContextService> controller =
                Robolectric.buildService(UserContextService.class).create();
        ServiceComponents core = ContextHolder.components;

        // There is one sensor in each of the beacon and proximity sources: the two sensors
        // UserContextService adds.
        assertEquals(1, core.getBeaconSource().getSensors().size());
        assertEquals(1, core.getProximitySource().getSensors().size());
        destroy(controller);
    }

    private static Location fix(String provider, double latitude, long time) {
        // Longitude and accuracy are fixed, so only provider, latitude and time vary, and latitude
        // is what the engine listener records.
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(-117.2);
        fix.setAccuracy(20f);
        fix.setTime(time);
        return fix;
    }

    @Test
    public void fixesReachTheContextEngineThroughTheStartedCoresMonitor() throws Exception {
        ServiceController<GimbalService> controller = Robolectric.buildService(GimbalService.class)
                .create();
        // This is a CopyOnWriteArrayList because the engine listener may be called from the
        // monitor's thread while await reads the list.
        final List<String> engine = new CopyOnWriteArrayList<String>();
        LocationListener listener = location -> engine.add(location.getProvider() + " " + location.getLatitude());
        LocationFactoryFaarImpl.getForwarder().register(listener);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(
                Context.LOCATION_SERVICE));
        try {
            // the monitor's pass asks the network for a fix
            await(() -> !locations.getLocationUpdateListeners("network").isEmpty());
            locations.simulateLocation("network", fix("network", 32.9, System.currentTimeMillis()));
            // The engine sees the provider with a -faar suffix added on the way.
            await(() -> engine.contains("network-faar 32.9"));

            // a passive fix is queued on the monitor, which hands it on
            await(() -> {
                // A fresh passive fix, stamped a minute ahead of now, is sent on every poll until
                // one reaches the engine.
                locations.simulateLocation("passive", fix("passive", 33.1,
                        System.currentTimeMillis() + 60000));
                return engine.contains("passive-faar 33.1");
            });
        } finally {
            // The forwarder is reached through a static method, so the listener is unregistered,
            // and the service destroyed, even when an assertion fails.
            LocationFactoryFaarImpl.getForwarder().unregister(listener);
            destroy(controller);
        }
    }
}
