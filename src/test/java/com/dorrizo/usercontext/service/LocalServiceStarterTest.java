/*
 * Robolectric tests of LocalServiceStarter, which binds to the service for an action and hands the
 * app a ServiceBridge once connected. One test binds to a real UserContextService created against
 * a StandInServer backend. It checks that the bridge forwards every component of the bound binder
 * and that the service is started too. The other makes binding fail and checks that nothing is
 * started and the listener is never called.
 */
package com.dorrizo.usercontext.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.drasano.backend.StandInServer;
import com.dorrizo.usercontext.core.ServiceComponents;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceStarterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceComponents> connected = new ArrayList<ServiceComponents>();
    private final ServiceListener listener = new ServiceListener() {
        @Override
        public void onConnected(ServiceComponents components) {
            connected.add(components);
        }
    };
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAppIsHandedABridgeToTheBoundAndStartedServicesComponents() throws Exception {
        Intent intent = new Intent(GimbalServiceTest.ACTION).setPackage(app.getPackageName());
        ServiceController<UserContextService> controller =
                Robolectric.buildService(UserContextService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        // Robolectric returns this binder to any bindService call for the intent, so the starter
        // connects to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, UserContextService.class), binder);

        new LocalServiceStarter(app, listener, GimbalServiceTest.ACTION).startLocalService();
        // Idling the main looper delivers the connection callback before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, connected.size());
        assertTrue(connected.get(0) instanceof ServiceBridge);
        // Each component the bridge returns must be the very object the binder returns.
        for (Method getter : ServiceComponents.class.getMethods()) {
            assertSame(getter.getName(), getter.invoke(binder), getter.invoke(connected.get(0)));
        }
        // Besides binding, the starter starts the service with the same action.
        assertEquals(GimbalServiceTest.ACTION, shadowOf(app).getNextStartedService().getAction());
        // The shared helper also waits out any location monitor threads the service left behind.
        GimbalServiceTest.destroy(controller);
    }

    @Test
    public void aFailedBindStartsNothingAndNeverCallsTheApp() {
        shadowOf(app).declareActionUnbindable(GimbalServiceTest.ACTION);

        new LocalServiceStarter(app, listener, GimbalServiceTest.ACTION).startLocalService();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(connected.isEmpty());
        // No service is started either when the bind fails.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
