/*
 * Test helper that starts the context engine without a service, waits for its thread, and turns
 * platform events into the broadcasts and location fixes the engine consumes. start, onDenali,
 * scan and network all end in drain, so callers read databases or logs only after the engine
 * thread has handled what they sent. stop disables every plugin, stops the looper and clears
 * stored preferences. count and log read results back from the engine's database and position log.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.qualcomm.denali.contextEngineService.dataAbstraction.PreferencePersistanceAndroidImpl;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.gojira.denali.location.LocationFactoryFaarImpl;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Starts the engine in tests and waits for its thread. */
final class Engine {

    static final String PKG = "com.qualcomm.denali.contextEngineService.";
    /**
     * The eight plugin class names, each prefixed with PKG wherever it is used.
     */
    static final String[] PLUGINS = { "PositionLogger", "WifiLogger", "VUInferenceEngine", "PointsOfInterestQueryImpl",
            "WIFIAccessPointsQueryImpl", "ContactsPluginImpl", "ChargingStatePluginImpl", "ExamplePluginImpl" };

    static DenaliContextEngineService start(Context context) throws InterruptedException {
        DenaliContextEngineService service = new DenaliContextEngineService();
        service.startWithoutService(context);
        drain(service);
        return service;
    }

    /** Waits (bounded, also for the engine to come up) for its thread's queue, and what that queues in turn. */
    static void drain(DenaliContextEngineService service) throws InterruptedException {
        // Three rounds: a task that a queued task adds behind one round's marker runs before the
        // next round's marker, so chains two levels deep are covered.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // The marker is posted from a separate thread, so if posting blocks, the five-second
            // await below still bounds the wait.
            Thread sender = new Thread(() -> service.runOnDenaliThread(done::countDown));
            // As a daemon, a sender stuck while posting does not keep the JVM from exiting.
            sender.setDaemon(true);
            sender.start();
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    static <T> T onDenali(DenaliContextEngineService service, Callable<T> work) throws Exception {
        // The AtomicReference carries the value set on the engine thread back to the caller.
        AtomicReference<T> result = new AtomicReference<T>();
        service.runOnDenaliThread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped. The failure is
                // raised on the engine thread, and the caller then gets null.
                throw new RuntimeException(e);
            }
        });
        // The result is read only after drain has seen the work run.
        drain(service);
        return result.get();
    }

    /** Stops every plugin (else they stay on the shared location forwarder). */
    static void stop(DenaliContextEngineService service) throws InterruptedException {
        List<String> all = new ArrayList<String>();
        for (String name : PLUGINS) all.add(PKG + name);
        service.disablePlugins(all);
        drain(service);
        service.stopLooper();
        // Clearing the stored preferences keeps settings written in one test out of the next.
        new PreferencePersistanceAndroidImpl(service.getContext()).clear();
    }

    static void broadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to registered receivers before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ScanResult ap(String bssid, String ssid, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = ssid;
        r.level = level;
        return r;
    }

    /** Android's scan-results broadcast over the given results. */
    static void scan(DenaliContextEngineService service, ScanResult... results) throws InterruptedException {
        Context context = service.getContext();
        // The results are set on the shadow WifiManager before the broadcast, so receivers that
        // read them see this scan.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
        broadcast(context, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        drain(service);
    }

    /** Android's network-state broadcast: connected to bssid, or disconnected. */
    static void network(DenaliContextEngineService service, String bssid) throws InterruptedException {
        // A null bssid means disconnected, and DetailedState uses the constant of the same name as
        // State.
        NetworkInfo.State state = bssid != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        broadcast(service.getContext(), new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, bssid));
        drain(service);
    }

    static long count(Context context, String table, String where) {
        // Opens the engine's database by name on each call and closes it after counting; a null
        // where counts every row.
        SQLiteDatabase db = context.openOrCreateDatabase("Denali", 0, null);
        try {
            return DatabaseUtils.queryNumEntries(db, table, where);
        } finally {
            db.close();
        }
    }

    static LocationEvent fix(double lat, double lon, long time) {
        // Every fix has 10 m accuracy and the "gps" provider.
        return new LocationEvent(lat, lon, 10f, "gps", time);
    }

    static final double[] HOME = { 48.1000, 11.5000 }, WORK = { 48.1500, 11.6000 }, OTHER = { 47.9000, 11.0000 };

    /**
     * Hands fixes every 30 minutes from base to the location forwarder: home 0-60, work 90-150,
     * home 180-210, work 240, home 270-300, elsewhere 330 (minutes); then runs the inference.
     */
    static void visitPlaces(DenaliContextEngineService service, long base) throws Exception {
        double[][] places = { HOME, HOME, HOME, WORK, WORK, WORK, HOME, HOME, WORK, HOME, HOME, OTHER };
        for (int i = 0; i < places.length; i++) {
            // Alternating ±0.0002 degrees of latitude keeps consecutive fixes at one place from
            // being identical: i = 0 adds 0.0002, i = 1 subtracts it.
            double jitter = (i % 2 == 0 ? 1 : -1) * 0.0002;
            // Each step adds 1800000 ms, so fix i lands at i × 30 minutes and the last fix, i =
            // 11, at 330.
            LocationFactoryFaarImpl.getForwarder().onLocation(fix(places[i][0] + jitter, places[i][1], base + i * 1800000L));
        }
        VUInferenceEngine engine = (VUInferenceEngine) service.getPlugin(PKG + "VUInferenceEngine");
        onDenali(service, () -> {
            engine.setConfig(new String[][] { { "computeRunTime", "-1" } }); // due now
            return engine.process();
        });
    }

    static List<PositionLocation> log(Context context) {
        List<PositionLocation> fixes = new ArrayList<PositionLocation>();
        PositionLogReader.PositionLocationFromFile file = PositionLogReader.getLocations(context);
        while (file.hasNext()) fixes.add(file.next());
        return fixes;
    }
}
