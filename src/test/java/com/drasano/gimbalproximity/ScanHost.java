package com.drasano.gimbalproximity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.drasano.backend.StandInServer;
import com.drasano.gimbalproximity.core.advertisement.BeaconScanner;
import com.drasano.gimbalproximity.core.sighting.SightingBroadcaster;
import com.drasano.gimbalproximity.core.storage.DataMaskCache;
import com.drasano.gimbalproximity.core.storage.PayloadCache;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.storage.TransmitterCache;
import com.ralrelix.proximity.Proximity;
import com.ralrelix.proximity.ProximityTestSupport;
import com.ralrelix.service.ProximityServiceImpl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The host app's side for the scan tests: the stand-in backend, the SDK started as an app starts
 * it, the user's sign-in, and advertisements handed to the LE scan callback the scanner registered
 * with the Bluetooth adapter.
 */
public final class ScanHost {

    public final StandInServer server = StandInServer.start();
    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowBluetoothAdapter adapter;

    /**
     * Initializes Proximity and creates its service, as the platform does after initialize. The
     * process-wide parts of an earlier test in this JVM are forgotten first.
     */
    public ScanHost() throws Exception {
        ProximityTestSupport.reset();
        for (Class<?> type : new Class<?>[] { SightingBroadcaster.class, PayloadCache.class, DataMaskCache.class,
                TransmitterCache.class }) {
            ProximityTestSupport.field(type, "instance").set(null, null);
        }
        adapter = shadowOf(ProximityTestSupport.adapter());
        Proximity.initialize(app, "app-1", "secret-1");
        ProximityTestSupport.createService(app);
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Proximity.startService: registration with the backend, then scanning. */
    public ScanHost register() throws Exception {
        assertEquals("started", ProximityTestSupport.start());
        return this;
    }

    /**
     * The user's sign-in on the backend's page; its redirect's code goes to the listener that the
     * SDK's sign-in page reports to.
     */
    public ScanHost signIn() throws Exception {
        final ProximityPreferences prefs = new ProximityPreferences(app);
        String callback = prefs.getCallbackUrl();
        URL signInPage = new URL(callback.substring(0, callback.indexOf("callback/")) + "oauth/authorize");
        HttpURLConnection form = (HttpURLConnection) signInPage.openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("client_id=app-1&username=ann&password=pw&redirect_uri="
                    + URLEncoder.encode(callback, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String redirect = form.getHeaderField("Location");
        ProximityServiceImpl.getInstance(app).getOAuthListener().exchangeAuthCode(Uri.parse(redirect).getQueryParameter("code"));
        await(() -> prefs.getAuthToken() != null);
        return this;
    }

    /** Hands one advertisement to the scanner at the start of its next scan window. */
    public void advertise(byte[] record, int rssi) throws Exception {
        while (true) {
            await(() -> adapter.getLeScanCallbacks().isEmpty());
            await(() -> !adapter.getLeScanCallbacks().isEmpty());
            BluetoothAdapter.LeScanCallback scanner = adapter.getLeScanCallbacks().iterator().next();
            // The scanner ends a window under its own lock, so the window stays open for this
            // call; only a window just closed by a restarted worker's old thread has no executor
            // and would drop it.
            synchronized (scanner) {
                if (ProximityTestSupport.field(BeaconScanner.class, "executor").get(scanner) != null) {
                    scanner.onLeScan(null, rssi, record);
                    return;
                }
            }
        }
    }

    /** The DID_RECEIVE_SIGHTINGS broadcasts from now on, as the SDK's own receivers get them. */
    public List<Intent> sightingBroadcasts() {
        final List<Intent> received = new CopyOnWriteArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS"));
        return received;
    }

    /** Polls the condition, running the main looper meanwhile, for up to 20 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A beacon advertisement: service id FEFD and a 23-byte packet (46 hex digits). */
    public static byte[] beacon(String packet) {
        return record("0303FDFE" + "1CFF" + "BEEF" + "0000" + packet);
    }

    /** An advertisement with a known 128-bit service UUID and an 11-byte payload (22 hex digits). */
    public static byte[] extended(String payload) {
        // 773956a0-ae62-11e1-b702-0002a5d5c001, least significant byte first
        return record("1107" + "01C0D5A5020002B7E11162AEA0563977" + "0EFF" + "BEEF" + payload);
    }

    public static byte[] record(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
