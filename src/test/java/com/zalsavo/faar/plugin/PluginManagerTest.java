/*
 * Runs the plugin manager inside the bound service against a local test server: checks the
 * configured plugin set, its recommended sensors, privacy control and detail view, then that
 * deleting the account empties the sensors and turns off profile generation. A second test builds
 * a manager directly from a capability string with a space, an empty entry, an unknown name and a
 * repeat, and expects only the known entry, once.
 */
package com.zalsavo.faar.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.drasano.backend.StandInServer;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.core.ServiceComponents;
import com.dorrizo.usercontext.plugin.InterestDetailView;
import com.dorrizo.usercontext.service.GimbalService;
import com.dorrizo.usercontext.service.GimbalServiceTest;
import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /**
     * Plugin class names as the manager reports them.
     */
    private static final String GEOFENCE = "com.dorrizo.usercontext.plugin.GeofencePlugin";
    private static final String INTERESTS = "com.dorrizo.usercontext.plugin.InterestsPlugin";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private StandInServer server;
    private ServiceController<GimbalService> service;
    private ServiceComponents core;

    @Before
    public void setUp() {
        // The server starts first; the created service is then bound, and its binder is cast to
        // the core component set the tests query.
        server = StandInServer.start();
        service = Robolectric.buildService(GimbalService.class).create();
        core = (ServiceComponents) service.get().onBind(null);
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the server it talks to is stopped.
        GimbalServiceTest.destroy(service);
        server.stop();
    }

    @Test
    public void theConfiguredPluginsRunAndTheDeletedAccountRevokesThem() throws Exception {
        PluginManager manager = core.getSdkController();

        // The list is compared element by element, so the order of the names matters.
        assertEquals(Arrays.asList(GEOFENCE, INTERESTS), manager.getPluginNames());
        assertTrue(core.getPropertiesStore().isProfileGenerationEnabled());
        // With both plugins loaded three sensors are recommended; the second test shows Interests
        // alone recommends none.
        assertEquals(3, manager.getRecommendedSensors(activity).size());
        assertTrue(manager.hasPrivacyControl());
        assertTrue(manager.getPlugin(INTERESTS).getDetailView(activity,
                new PlaceDialog(activity)) instanceof InterestDetailView);

        // Deletion is only attempted once the service has created its user.
        GimbalServiceTest.await(() -> core.getUserService().hasUser());
        // The callback ignores both outcomes; the effects are observed by polling below.
        core.getUserService().deleteAccount(new ServiceCallback<Void>() {
            @Override
            public void success(Void result) {
            }

            @Override
            public void failure(int code, String message) {
            }
        });
        // Revocation happens asynchronously, so both effects are polled for together.
        GimbalServiceTest.await(() -> manager.getRecommendedSensors(activity).isEmpty()
                && !core.getPropertiesStore().isProfileGenerationEnabled());
        assertTrue(server.getUsers().isEmpty());
    }

    @Test
    public void anotherSettingLoadsOnlyItsKnownCapabilitiesOnce() {
        UserContextProperties properties = new UserContextProperties(app) {
            @Override
            public String getApplicationCapabilities() {
                // Only Interests is kept; the space, the empty entry, the unknown Radar and the
                // repeat are dropped, as the assertions below show.
                return "Interests, Radar,,Interests";
            }
        };
        // Built outside the service, but sharing the core's user state.
        PluginManager manager = new PluginManager(app, properties, core.getUserState());

        assertEquals(Arrays.asList(INTERESTS), manager.getPluginNames());
        assertEquals(1, manager.getPlugins().size());
        assertNull(manager.getPlugin(GEOFENCE));
        assertTrue(manager.getRecommendedSensors(activity).isEmpty());
    }
}
