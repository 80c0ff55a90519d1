/*
 * Robolectric tests of the Proximity entry points: initialize, startService with its failure
 * checks, stopService, currentAppInfo and the lifecycle-driven scan intervals. setUp takes a fresh
 * application from ProximityTestSupport.reset, opens ProximityPreferences to read what the SDK
 * stored, and starts a local backend server that records each registered receiver. tearDown resets
 * the SDK again and stops the server. Tests that start the SDK first initialize it and create the
 * service, so that binding can connect.
 */
package com.ralrelix.proximity;

import static com.ralrelix.proximity.ProximityTestSupport.adapter;
import static com.ralrelix.proximity.ProximityTestSupport.await;
import static com.ralrelix.proximity.ProximityTestSupport.field;
import static com.ralrelix.proximity.ProximityTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drasano.backend.StandInServer;
import com.drasano.gimbalproximity.core.advertisement.ThrottledWorker;
import com.drasano.gimbalproximity.core.config.ProximityConfigurationManager;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.ralrelix.service.ProximityService;
import com.ralrelix.service.ProximityServiceImpl;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProximityTest {

    private Application app;
    private ProximityPreferences prefs;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = ProximityTestSupport.reset();
        prefs = new ProximityPreferences(app);
        server = StandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Resetting here as well stops the scan worker left by this test before the next test
        // begins.
        ProximityTestSupport.reset();
        server.stop();
    }

    @Test
    public void initializeStoresTheCredentialsAndStartsTheService() {
        Proximity.initialize(app, "app-one", "secret-one");

        assertEquals("app-one", prefs.getAppId());
        assertEquals("secret-one", prefs.getAppSecret());
        // initialize itself issues a startService; resolving its intent through the package
        // manager shows that it targets ProximityService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProximityService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // The service is created from that intent before the sighting worker and the configuration
        // receiver are checked.
        Robolectric.buildService(ProximityService.class, started).create();
        assertTrue(ProximityServiceImpl.getInstance(app).getSightingManager() instanceof ThrottledWorker);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ProximityConfigurationManager));
    }

    @Test
    public void startServiceRegistersEachAppWithTheBackend() throws Exception {
        Proximity.initialize(app, "app-one", "secret-one");
        ProximityTestSupport.createService(app);
        assertEquals("started", start());
        String first = prefs.getUuid();
        // The first start registers exactly one receiver, whose id is stored as the uuid and ends
        // the callback URL.
        assertEquals(Collections.singletonList(first), server.getReceivers());
        assertTrue(prefs.getCallbackUrl().endsWith("/callback/" + first));
        // Scanning begins after start returns, so the test polls until a Bluetooth LE scan
        // callback is registered.
        await("a scan window", () -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty());

        // Registered already: started again without a new receiver.
        assertEquals("started", start());
        assertEquals(1, server.getReceivers().size());

        // Another app id, on cleared app data, gets a receiver of its own.
        app.getSharedPreferences("proximity.shared.preferences", 0).edit().clear().commit();
        Proximity.initialize(app, "app-two", "secret-two");
        assertEquals("started", start());
        assertNotEquals(first, prefs.getUuid());
        assertEquals(2, server.getReceivers().size());
    }

    @Test
    public void startServiceReportsTheFirstFailedCheckThenBackendErrors() throws Exception {
        shadowOf(adapter()).setEnabled(false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Bluetooth is off and LE is unsupported at the same time, yet only the first failed check
        // is reported. Each later step fixes one check to expose the next, in this order:
        // initialized, Bluetooth enabled, LE supported, then the backend.
        assertEquals("1000 Proximity is not initialized", start());

        Proximity.initialize(app, "app-one", "secret-one");
        ProximityTestSupport.createService(app);
        assertEquals("1000 Bluetooth is disabled", start());

        shadowOf(adapter()).setEnabled(true);
        assertEquals("1000 BLE not supported", start());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        server.stop();
        // With the server stopped, the backend call fails with code 0 and no uuid is stored.
        assertTrue(start().startsWith("0 "));
        assertEquals(null, prefs.getUuid());
    }

    @Test
    public void stopServiceStopsScanning() throws Exception {
        Proximity.initialize(app, "app-one", "secret-one");
        ProximityTestSupport.createService(app);
        assertEquals("started", start());
        await("a scan window", () -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty());

        Proximity.stopService();
        // Idling runs what stopService posted to the main looper. Joining threads named
        // ThrottledWorker, for up to 5 seconds each, lets the worker finish before the scan
        // callbacks are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ThrottledWorker".equals(thread.getName())) {
                thread.join(5000);
            }
        }
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void currentAppInfoGivesTheStoredRegistration() {
        Proximity.initialize(app, "app-one", "secret-one");
        // Stored values are set directly, so currentAppInfo reads them without any registration.
        prefs.setUuid("receiver-1");
        prefs.setAuthToken("token-1");

        assertEquals("ProximityAppInfo[uuid=receiver-1, appId=app-one, authToken=token-1]",
                Proximity.currentAppInfo().toString());
    }

    @Test
    public void foregroundActivitySwitchesToTheFastScanInterval() throws Exception {
        Proximity.initialize(app, "app-one", "secret-one");
        Proximity.optimizeWithApplicationLifecycle(app);
        Object worker = ProximityServiceImpl.getInstance(app).getSightingManager();
        Object tracker = ServiceLocator.getInstance().getVisitTracker();
        Class<?> trackerType = tracker.getClass();

        // setup() takes the activity to resumed: the worker polls every 500 ms and the tracker
        // uses its foreground departure interval.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(500, field(ThrottledWorker.class, "pollMillis").get(worker));
        assertEquals(field(trackerType, "foregroundDepartureInterval").get(tracker),
                field(trackerType, "departureInterval").get(tracker));

        // Stopping the only activity puts the app in the background, so polling slows to 1000 ms
        // and the background departure interval applies.
        activity.stop();
        assertEquals(1000, field(ThrottledWorker.class, "pollMillis").get(worker));
        assertEquals(field(trackerType, "backgroundDepartureInterval").get(tracker),
                field(trackerType, "departureInterval").get(tracker));
    }
}
