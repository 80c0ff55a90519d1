/*
 * Helpers the proximity tests share. reset prepares a cold SDK on an application with Bluetooth LE
 * present and the adapter on, and start turns the listener-based Proximity.startService into a
 * string a test can compare. createService and register do what a host app would, while await and
 * field give bounded polling and reflective access.
 */
package com.ralrelix.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.config.ProximityConfigurationManager;
import com.drasano.gimbalproximity.core.location.googleplayservices.LocationClientFacadeImpl;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.ralrelix.bluetooth.scan.ForegroundScanManager;
import com.ralrelix.service.ProximityService;
import com.ralrelix.service.ProximityServiceImpl;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the proximity tests. The SDK keeps process-wide singletons, which outlive a
 * Robolectric test; reset() stops the scan worker and forgets them, so each test starts cold.
 */
public final class ProximityTestSupport {

    private ProximityTestSupport() {
    }

    public static Application reset() throws Exception {
        // stop is called while the instance can still be reached, since after the field is cleared
        // it can't be.
        Field impl = field(ProximityServiceImpl.class, "instance");
        if (impl.get(null) != null) {
            ((ProximityServiceImpl) impl.get(null)).stop();
        }
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // and reset fails; set with a null target works because the field is static.
        for (Class<?> type : new Class<?>[] { ProximityServiceImpl.class, ApplicationHolder.class,
                ProximityConfigurationManager.class, LocationClientFacadeImpl.class, ForegroundScanManager.class,
                ServiceLocator.class }) {
            field(type, "instance").set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Tests turn LE support and the adapter off, so both are restored for the next test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        return app;
    }

    /** Calls Proximity.startService and gives the listener's answer: "started" or "code message". */
    public static String start() throws Exception {
        // Held in an AtomicReference because the listener may answer from another thread; await
        // polls until the value is set.
        final AtomicReference<String> answer = new AtomicReference<String>();
        Proximity.startService(new ProximityListener() {
            @Override
            public void serviceStarted() {
                answer.set("started");
            }

            @Override
            public void startServiceFailed(int errorCode, String message) {
                // For example, code 1000 with the message Bluetooth is disabled gives the string
                // 1000 Bluetooth is disabled.
                answer.set(errorCode + " " + message);
            }
        });
        await("the listener", () -> answer.get() != null);
        return answer.get();
    }

    /** Initializes the SDK for the app id, creates the service as the host does and starts it. */
    public static void register(Application app, String appId) throws Exception {
        Proximity.initialize(app, appId, "secret-of-" + appId);
        createService(app);
        assertEquals("started", start());
    }

    /**
     * Does the host's part: creates ProximityService and lets bindService connect to it.
     */
    public static void createService(Application app) {
        // The binder from onBind is registered for the ProximityService component, so the SDK's
        // bindService connects to this instance.
        ProximityService service = Robolectric.buildService(ProximityService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProximityService.class),
                service.onBind(new Intent(app, ProximityService.class)));
    }

    public static BluetoothAdapter adapter() {
        Context app = RuntimeEnvironment.getApplication();
        // The adapter from the system BluetoothManager, the same one the shadows enable, disable
        // and inspect.
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Waits up to 10 s, idling the main looper, until the condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once. Each miss idles the main looper to run posted tasks, then sleeps 20 ms
        // to give background threads time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones;
        // setAccessible opens private ones to reading and writing.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
