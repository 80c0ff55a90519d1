package com.drasano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorrizo.usercontext.core.ServiceComponents;
import com.dorrizo.usercontext.service.LocalServiceStarter;
import com.dorrizo.usercontext.service.ServiceListener;
import com.dorrizo.usercontext.service.UserContextService;
import com.drasano.backend.StandInServer;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.contextEngineService.PositionLocation;
import com.qualcomm.denali.contextEngineService.PositionLogReader;
import com.ralrelix.proximity.Proximity;
import com.ralrelix.proximity.ProximityListener;
import com.ralrelix.service.ProximityService;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.zalsavo.gojira.denali.location.LocationFactoryFaarImpl;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run under Robolectric as the Android host: starts the stand-in backend,
 * creates the SDK's services, calls the public API and prints what comes back.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * Runs this class through JUnitCore and prints each failure's trace. The process exits with 0
     * when every test passed and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleApp.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        try {
            proximity(app);
            contextEngine(app);
            // Takes the server so that the user count it holds can be printed next to what the
            // core reports.
            userContext(app, server);
        } finally {
            server.stop();
        }
    }

    /** Initializes the proximity SDK and starts it against the stand-in backend. */
    private void proximity(Application app) throws Exception {
        // The BLE feature flag and an enabled adapter are set on the shadows before initialize and
        // startService run, so the SDK sees a device with Bluetooth LE switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Proximity.initialize(app, "example-app", "example-secret");
        // The host creates the service the SDK binds to.
        ProximityService service = Robolectric.buildService(ProximityService.class).create().get();
        // Robolectric does not create services when bindService is called. Registering this binder
        // makes a bind to this component name get the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProximityService.class),
                service.onBind(new Intent(app, ProximityService.class)));
        // Single-slot array and latch, because the anonymous listener can only capture effectively
        // final locals. Whichever callback fires first fills the slot and releases the wait.
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        Proximity.startService(new ProximityListener() {
            @Override
            public void serviceStarted() {
                answer[0] = "service started";
                done.countDown();
            }

            @Override
            public void startServiceFailed(int code, String message) {
                answer[0] = "start failed: " + code + " " + message;
                done.countDown();
            }
        });
        // Runs at most 500 rounds, each one idling the main looper and then waiting 20 ms, which
        // caps the wait at about 10 s plus idle time. If neither callback fires, answer[0] stays
        // null and "null" is printed.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        System.out.println("Proximity.startService: " + answer[0]);
        System.out.println("Proximity.currentAppInfo: " + Proximity.currentAppInfo());
        Proximity.stopService();
    }

    /** Starts the context engine in-process, hands it fixes and Wi-Fi scans, prints what it logged. */
    private void contextEngine(Application app) throws Exception {
        // Starts the engine in-process rather than as a bound service. drain then lets its own
        // thread finish the start-up work that was queued.
        DenaliContextEngineService engine = new DenaliContextEngineService();
        engine.startWithoutService(app);
        drain(engine);
        // Four fixes, oldest first, 10 minutes apart. For i = 0 the fix is at 48.10 and now -
        // 4*600000 ms (40 min ago). For i = 3 it is at 48.13 and 10 min ago.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            LocationFactoryFaarImpl.getForwarder().onLocation(
                    new LocationEvent(48.10 + i * 0.01, 11.50, 10f, "gps", now - (4 - i) * 600000L));
        }
        // One access point with a fixed BSSID is placed in the shadow WifiManager. The
        // scan-results broadcast is then sent and the main looper idled so registered receivers
        // get it, and drain lets the engine thread process what they queued.
        ScanResult home = new ScanResult();
        home.BSSID = "00:11:22:33:44:55";
        home.SSID = "home";
        home.level = -45;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        drain(engine);
        for (Iterator<PositionLocation> it = PositionLogReader.getLocations(app); it.hasNext();) {
            PositionLocation fix = it.next();
            System.out.println("Context engine logged fix: " + fix.location().getLatitude() + ","
                    + fix.location().getLongitude() + " at " + fix.location().getTime());
        }
        // Opens the engine's "Denali" database directly, in private mode (0), and counts the rows
        // of the two Wi-Fi tables.
        SQLiteDatabase db = app.openOrCreateDatabase("Denali", 0, null);
        System.out.println("Context engine logged Wi-Fi: " + DatabaseUtils.queryNumEntries(db, "WifiTable")
                + " access point(s), " + DatabaseUtils.queryNumEntries(db, "WifiScanTable") + " scan row(s)");
        db.close();
        // A plugin counts as running when getPlugin returns non-null for its fully qualified class
        // name.
        System.out.println("Context engine running plugins: PositionLogger="
                + (engine.getPlugin("com.qualcomm.denali.contextEngineService.PositionLogger") != null)
                + ", WifiLogger=" + (engine.getPlugin("com.qualcomm.denali.contextEngineService.WifiLogger") != null));
    }

    /** Creates and binds the user-context service, connects through LocalServiceStarter, prints the core's parts. */
    private void userContext(Application app, StandInServer server) throws Exception {
        // The same action-and-package intent is used to build the service, to register its binder
        // and to start LocalServiceStarter, so the bind resolves to this service instance.
        String action = new UserContextProperties(app).getContextServiceAction();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        UserContextService service = Robolectric.buildService(UserContextService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, UserContextService.class), service.onBind(intent));
        final ServiceComponents[] bridge = new ServiceComponents[1];
        new LocalServiceStarter(app, new ServiceListener() {
            @Override
            public void onConnected(ServiceComponents components) {
                bridge[0] = components;
            }
        }, action).startLocalService();
        // Idling lets the bind's connection callback run, and that callback fills bridge[0]
        // through onConnected.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceComponents core = bridge[0];
        // Polls at most 250 times at 20 ms (about 5 s) until the user service reports a user.
        // getUser is called again after the loop, so it has to be non-null by then.
        for (int i = 0; i < 250 && core.getUserService().getUser() == null; i++) {
            Thread.sleep(20);
        }
        System.out.println("User-context service connected: " + (core != null));
        System.out.println("  server mode: " + core.getProperties().isServerMode()
                + ", capabilities: " + core.getProperties().getApplicationCapabilities());
        System.out.println("  users on the backend: " + server.getUsers().size() + ", this user's id: "
                + core.getUserService().getUser().getId());
        System.out.println("  location service: " + core.getLocationService().getClass().getSimpleName()
                + ", plugin manager: " + core.getSdkController().getClass().getSimpleName());
        // Tears down the service instance built by Robolectric above.
        service.onDestroy();
    }

    /**
     * Each of the three rounds posts a countDown to the engine's thread and waits until it has
     * run, or for up to 5 s. A timeout is not reported. Repeating the round gives work queued by
     * earlier tasks a turn as well.
     */
    private static void drain(DenaliContextEngineService engine) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            engine.runOnDenaliThread(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
    }
}
